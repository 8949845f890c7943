/*
 * Shows the "more" screen of the user area. When the login flag in shared preferences is set, it
 * shows the logged-in panel and requests the profile to fill the avatar, nickname and sex icon;
 * otherwise it shows the login/register panel. Each reply comes back to onSuccess under the
 * request code given to sendConnection, which picks how it is parsed. Clicks start other screens,
 * and the user center and Q&A entry pick teacher or student screens by the stored role. A login
 * started from Q&A that returns RESULT_OK triggers an unread-count request that drives the badge.
 */
package com.torrezo.edu.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrezo.edu.R;
import com.torrezo.edu.activity.answer.AskStuListActivity;
import com.torrezo.edu.activity.answer.AskTeaListActivity;
import com.torrezo.edu.activity.video.fragment.VideoFragmentActivity;
import com.torrezo.edu.base.NetWorkFragment;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.entity.user.MsgNumber;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.SharedPreferencesUtils;

import org.json.JSONObject;

public class MoreFragment extends NetWorkFragment {

    /**
     * Request codes passed to sendConnection as where and handed back to onSuccess, which switches
     * on them to choose the parsing branch.
     */
    private final static int RESPONSE_MAINMESSNUMBER = 1;
    private final static int RESPONSE_BASE_STUDENTINFO = 2;

    @ViewInject(R.id.unLoginLayout)
    private LinearLayout unLoginLayout; // 未登录或未注册信息

    @ViewInject(R.id.loginLayout)
    private LinearLayout loginLayout; // 已登录信息

    @ViewInject(R.id.loginHeadIcon)
    private CircleImageView loginHeadIcon; // 用户头像

    @ViewInject(R.id.loginName)
    private TextView loginName; // 用户名（昵称）

    @ViewInject(R.id.logigSex)
    private ImageView logigSex; // 性别

    @ViewInject(R.id.msgNumber)
    private TextView msgQuestionNumber; // 未读消息数

    private MsgNumber mNumber;
    private UserJsonParse parse;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login check decides which header panel is visible, and the profile request is sent
        // only when logged in.
        if (SharedPreferencesUtils.isLogin(mContext)) {
            loginLayout.setVisibility(View.VISIBLE);
            unLoginLayout.setVisibility(View.GONE);

            // Empty key and value arrays send no parameters; the reply is handled under
            // RESPONSE_BASE_STUDENTINFO.
            sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL
                    + "ju_base", new String[]{}, new String[]{},
                    RESPONSE_BASE_STUDENTINFO, true, false);
        } else {
            loginLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.VISIBLE);
        }
        setLeftIC(false, R.drawable.back_button);

        // The parser is used only by the unread-count branch, whose request is sent from
        // onActivityResult, after onCreate has run.
        parse = new UserJsonParse();
    }

    /**
     * Repeats onCreate's panel switch and profile request so they can run again without recreating
     * the fragment.
     */
    public void reloadData() {
        if (SharedPreferencesUtils.isLogin(mContext)) {
            loginLayout.setVisibility(View.VISIBLE);
            unLoginLayout.setVisibility(View.GONE);

            sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL
                    + "ju_base", new String[]{}, new String[]{},
                    RESPONSE_BASE_STUDENTINFO, true, false);
        } else {
            loginLayout.setVisibility(View.GONE);
            unLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.loginLayout})
    public void doUserCenter(View v) {
        // Role is read with default 0; only the value 2 opens the teacher center, so a missing
        // role or any other number opens the student center.
        if ((Integer) SharedPreferencesUtils.getParam(mContext, "role", 0) == 2) {
            Intent intent = new Intent(mContext, TeacherCenterActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, StudentCenterActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        switch (where) {
            case RESPONSE_MAINMESSNUMBER:
                if (result != null) {
                    mNumber = parse.getMainMsgNumber(result);
                    if (mNumber != null) {
                        // getWq returns an Integer, so the null test comes before the comparison
                        // to avoid unboxing null; for example wq 3 shows the badge with "3", while
                        // 0 or null hides it.
                        if (mNumber.getWq() != null && mNumber.getWq() > 0) {
                            msgQuestionNumber.setVisibility(View.VISIBLE);
                            // Converting to a String is needed: passing the Integer would unbox to
                            // setText(int), which treats the number as a resource id.
                            msgQuestionNumber.setText("" + mNumber.getWq());
                        } else {
                            msgQuestionNumber.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case RESPONSE_BASE_STUDENTINFO:
                // Profile fields sit inside the sns object; without it the handler stops and the
                // header keeps what it already showed.
                JSONObject juObj = result.optJSONObject("sns");
                if (juObj == null) {
                    break;
                }
                String url = juObj.optString("icon");
                String nn = juObj.optString("nn");
                String sex = juObj.optString("sex");
                // The raw icon value goes through ParamsUtil.ImageUrlHandler before Universal
                // Image Loader loads it asynchronously into the round avatar view.
                ImageLoader.getInstance().displayImage(
                        ParamsUtil.ImageUrlHandler(url), loginHeadIcon);
                loginName.setText(nn);
                // Only the exact string "12" selects the sex_nan drawable; every other value,
                // including a missing field, selects sex_nv.
                if ("12".equals(sex)) {
                    logigSex.setImageResource(R.drawable.sex_nan);
                } else {
                    logigSex.setImageResource(R.drawable.sex_nv);
                }
                break;
        }
    }

    /**
     * Failures of either request are ignored, so the panels keep their current content and no
     * message appears.
     */
    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_more, null);
    }

    /**
     * 功能跳转区
     *
     * @param v
     */
    @OnClick({R.id.more_layout1, R.id.more_layout2, R.id.more_layout3,
            R.id.more_layout4, R.id.more_layout5, R.id.more_layout6,
            R.id.more_layout7})
    public void doClick(View v) {

        // Each of the seven click targets starts its own screen; only the Q&A entry checks login
        // state and role first.
        switch (v.getId()) {
            case R.id.more_layout1: // 登录
                Intent logIntent = new Intent(mContext, LoginActivity.class);
                startActivity(logIntent);
                break;
            case R.id.more_layout2: // 注册
                Intent regIntent = new Intent(mContext, RegisterActivity.class);
                startActivity(regIntent);
                break;
            case R.id.more_layout3: // 精品课程
                Intent classIntent = new Intent(mContext,
                        VideoFragmentActivity.class);
                startActivity(classIntent);
                break;
            case R.id.more_layout4: // 1对1辅导
                Intent sayIntent = new Intent(mContext,
                        OnetoooneTeacherActivity.class);
                startActivity(sayIntent);
                break;
            case R.id.more_layout5: // 解忧答疑
                // Q&A needs a login: a logged-out user gets LoginActivity started for a result
                // with request code 0.
                if (!SharedPreferencesUtils.isLogin(mContext)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    if ((Integer) SharedPreferencesUtils.getParam(mContext, "role",0) == 2) {
                        Intent intent = new Intent(mContext, AskTeaListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, AskStuListActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.more_layout6: // 分享
                // Shares fixed plain text through ACTION_SEND, with subject and body as extras for
                // whichever app the user picks.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain"); // 纯文本
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "好好学霸是湖南卫视好好学吧智慧唯一提供方，并提供海量清华学生原创学习视频，分享知识点，学习方法和考试经验。下载地址：http://www.studyapp.example/app.apk");
                startActivity(Intent.createChooser(intent, mContext.getTitle()));
                break;
            case R.id.more_layout7: // 设置
                Intent setIntent = new Intent(mContext, SettingActivity.class);
                startActivity(setIntent);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; the only launch for a result in this fragment is the Q&A
        // login, so a successful login leads to the jm_main request handled under
        // RESPONSE_MAINMESSNUMBER.
        if (resultCode == Activity.RESULT_OK) {
            sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL
                            + "jm_main", new String[]{}, new String[]{},
                    RESPONSE_MAINMESSNUMBER, false, false);
        }
    }
}
