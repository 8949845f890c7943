/*
 * Turns org.json JSONObject values into the app's entity objects in two ways. The three
 * search-filter methods walk an "items" array by hand and copy two string keys from each element
 * into SelectItem beans, while most other methods convert the whole object to a JSON string and
 * let Gson bind it to a class whose field names match the keys. The class has no fields and each
 * Gson-based method builds its own Gson, so instances share no state and calls can come in any
 * order. The getResp methods read single top-level keys directly.
 */
package com.torrezo.edu.jsonparse;

import com.google.gson.Gson;
import com.torrezo.edu.entity.teacher.OtoTeacherDetails;
import com.torrezo.edu.entity.teacher.OtoTeacherInfo;
import com.torrezo.edu.entity.user.LearnAnswers;
import com.torrezo.edu.entity.user.LearnInfos;
import com.torrezo.edu.entity.user.LearnNewsDetail;
import com.torrezo.edu.entity.user.MsgNumber;
import com.torrezo.edu.entity.user.Msglist;
import com.torrezo.edu.entity.user.QunCat;
import com.torrezo.edu.entity.user.QunCatMain;
import com.torrezo.edu.entity.user.QunCatRes;
import com.torrezo.edu.entity.user.StudentBaseInfo;
import com.torrezo.edu.entity.user.StudentInfo;
import com.torrezo.edu.entity.user.Tagall;
import com.torrezo.edu.entity.user.VideoBuyLogs;
import com.torrezo.edu.entity.user.VideoPlayList;
import com.torrezo.edu.entity.user.VideoStudyPKG;
import com.torrezo.edu.entity.user.WquestionStu;
import com.torrezo.edu.entity.user.WquestionTea;
import com.torrezo.edu.entity.video.SelectItem;
import com.torrezo.edu.entity.video.VideoInfo;
import com.torrezo.edu.entity.video.VideoInfos;
import com.torrezo.edu.entity.video.VideoPraiseMess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJsonParse {
    /**
     * Reads "id" and "n" from each object in the "items" array; optJSONArray gives null when the
     * key is missing or not an array, and both branches return the same list, so that case yields
     * an empty list rather than null. Example: {"items":[{"id":"7","n":"a"}]} gives one SelectItem
     * with id "7" and name "a".
     */
    public ArrayList<SelectItem> getSearchFilter(
            JSONObject result) {
        ArrayList<SelectItem> list = new ArrayList<SelectItem>();
        JSONArray array = result.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                SelectItem bean = new SelectItem();
                // optString gives an empty string rather than null when the key is absent from the
                // element.
                bean.setId(obj.optString("id"));
                bean.setName(obj.optString("n"));
                list.add(bean);
            }
            return list;
        } else {
            return list;
        }
    }
    /**
     * Same walk over "items" as getSearchFilter, but the id comes from "catid" and the name from
     * "name", so an element {"catid":"12","name":"x"} becomes a SelectItem with id "12" and name
     * "x"; elements using id and n keys would give empty strings.
     */
    public ArrayList<SelectItem> getSearchFilterKnow(
            JSONObject result) {
        ArrayList<SelectItem> list = new ArrayList<SelectItem>();
        JSONArray array = result.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                SelectItem bean = new SelectItem();
                bean.setId(obj.optString("catid"));
                bean.setName(obj.optString("name"));
                list.add(bean);
            }
            return list;
        } else {
            return list;
        }
    }
    /**
     * Reads the same "id" and "n" keys as getSearchFilter and builds the same result; an absent or
     * non-array "items" again gives an empty list.
     */
    public ArrayList<SelectItem> getSearchFilterClass(
            JSONObject result) {
        ArrayList<SelectItem> list = new ArrayList<SelectItem>();
        JSONArray array = result.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                SelectItem bean = new SelectItem();
                bean.setId(obj.optString("id"));
                bean.setName(obj.optString("n"));
                list.add(bean);
            }
            return list;
        } else {
            return list;
        }
    }
    /**
     * Round-trips through a string: JSONObject.toString() serializes the object and Gson binds it
     * to VideoInfos by field name; keys with no matching field are ignored, and a value of the
     * wrong type makes fromJson throw JsonSyntaxException. A null result throws
     * NullPointerException at toString.
     */
    public VideoInfos getVideoInfoList(JSONObject result) {
        Gson mGson = new Gson();
        VideoInfos mInfos = mGson.fromJson(result.toString(), VideoInfos.class);
        return mInfos;
    }
    public OtoTeacherInfo getTeacherInfos(JSONObject result) {
        Gson mGson = new Gson();
        OtoTeacherInfo mTeacherInfos = mGson.fromJson(result.toString(),
                OtoTeacherInfo.class);
        return mTeacherInfos;
    }
    public OtoTeacherDetails getTeacherDetails(JSONObject result) {
        Gson mGson = new Gson();
        OtoTeacherDetails mTeacherDetails = mGson.fromJson(result.toString(),
                OtoTeacherDetails.class);
        return mTeacherDetails;
    }
    public VideoInfo getVideoDetails(JSONObject result) {
        Gson mGson = new Gson();
        VideoInfo mVideoInfo = mGson.fromJson(result.toString(),
                VideoInfo.class);
        return mVideoInfo;
    }
    public VideoPraiseMess getVideoPraise(JSONObject result) {
        Gson mGson = new Gson();
        VideoPraiseMess mPraiseMess = mGson.fromJson(result.toString(),
                VideoPraiseMess.class);
        return mPraiseMess;
    }
    public ArrayList<SelectItem> getSubjectsList(JSONObject result) {
        return null;
    }
    public StudentBaseInfo getStudentBaseInfo(JSONObject result) {
        Gson mGson = new Gson();
        StudentBaseInfo mBaseInfo = mGson.fromJson(result.toString(),
                StudentBaseInfo.class);
        return mBaseInfo;
    }
    /**
     * Returns the top-level "msg" string, or an empty string when the key is missing.
     */
    public String getRespSuccMess(JSONObject result) {
        return result.optString("msg");
    }
    /**
     * optInt yields 0 when "ret" is missing or not numeric and converts a numeric string, so
     * {"ret":"1"} gives 1 and {} gives 0; callers cannot tell a real 0 from a missing key.
     */
    public int getRespRet(JSONObject result) {
        return result.optInt("ret");
    }
    public StudentInfo getStudentInfo(JSONObject result) {
        Gson mGson = new Gson();
        StudentInfo mStudentInfo = mGson.fromJson(result.toString(),
                StudentInfo.class);
        return mStudentInfo;
    }
    public VideoStudyPKG getVideoStudyPKG(JSONObject result) {
        Gson mGson = new Gson();
        VideoStudyPKG mVideoStudyPKG = mGson.fromJson(result.toString(),
                VideoStudyPKG.class);
        return mVideoStudyPKG;
    }
    public VideoBuyLogs getVideoBuyLog(JSONObject result) {
        Gson mGson = new Gson();
        VideoBuyLogs mVideoBuyLogs = mGson.fromJson(result.toString(),
                VideoBuyLogs.class);
        return mVideoBuyLogs;
    }
    public VideoPlayList getVideoPlaylist(JSONObject result) {
        Gson mGson = new Gson();
        VideoPlayList mVideoPlayList = mGson.fromJson(result.toString(),
                VideoPlayList.class);
        return mVideoPlayList;
    }
    public Msglist getMesslist(JSONObject result) {
        Gson mGson = new Gson();
        Msglist msglist = mGson.fromJson(result.toString(),
                Msglist.class);
        return msglist;
    }
    /**
     * Gson likewise takes the element type WqsStu from the declared List field, so each entry of
     * the wqs array becomes a WqsStu.
     */
    public WquestionStu getAskQuestionlist(JSONObject result) {
        Gson mGson = new Gson();
        WquestionStu mWquestion=mGson.fromJson(result.toString(), WquestionStu.class);
        return mWquestion;
    }
    public WquestionTea getAskQuestionTealist(JSONObject result) {
        Gson mGson = new Gson();
        WquestionTea mWquestionTea=mGson.fromJson(result.toString(), WquestionTea.class);
        return mWquestionTea;
    }
    public LearnInfos getlearnInfolist(JSONObject result) {
        Gson mGson = new Gson();
        LearnInfos mLearnInfos=mGson.fromJson(result.toString(), LearnInfos.class);
        return mLearnInfos;
    }
    /**
     * The answers array is bound element by element into LearnAnswers because Gson reads the
     * List's element type from the field declaration in LearnNewsDetail.
     */
    public LearnNewsDetail getlearnInfoDetailist(JSONObject result) {
        Gson mGson = new Gson();
        LearnNewsDetail mLearnInfoDetail=mGson.fromJson(result.toString(), LearnNewsDetail.class);
        return mLearnInfoDetail;
    }
    public Tagall getTagAll(JSONObject result) {
        Gson mGson = new Gson();
        Tagall mTagall=mGson.fromJson(result.toString(), Tagall.class);
        return mTagall;
    }
    public LearnAnswers getlearnAnswers(JSONObject result) {
        Gson mGson = new Gson();
        LearnAnswers mLearnAnswers=mGson.fromJson(result.toString(), LearnAnswers.class);
        return mLearnAnswers;
    }
    public MsgNumber getMainMsgNumber(JSONObject result) {
        Gson mGson = new Gson();
        MsgNumber mNumber=mGson.fromJson(result.toString(), MsgNumber.class);
        return mNumber;
    }
    public QunCat getQunCat(JSONObject result) {
        Gson mGson = new Gson();
        QunCat mQunCat=mGson.fromJson(result.toString(), QunCat.class);
        return mQunCat;
    }
    public QunCatRes getQunCatRes(JSONObject result) {
        Gson mGson = new Gson();
        QunCatRes mQunCatRes=mGson.fromJson(result.toString(), QunCatRes.class);
        return mQunCatRes;
    }
    public QunCatMain getQunCatMain(JSONObject result) {
        Gson mGson = new Gson();
        QunCatMain mQunCatMain=mGson.fromJson(result.toString(), QunCatMain.class);
        return mQunCatMain;
    }
}
