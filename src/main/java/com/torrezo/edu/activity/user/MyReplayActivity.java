/*
 * Lists the user's own answers from the jqq_myanswer endpoint in a pull-to-refresh list that pages
 * in both directions. The pull type is sent as the request code, so onSuccess can tell a replacing
 * pull-down from an appending pull-up. pn and ps carry pagenumber and pagesize, and pagenumber is
 * shared by both directions. Replies are mapped by Gson onto MyQuestionListRes, which still
 * expects the list under the "questions" key, and its items are appended through the adapter. A
 * hint view becomes the empty view after the first successful pull-down.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.QuncatAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.QunCatQuestion;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyReplayActivity extends NetWorkActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.pulltorefreshlist)
    private PullToRefreshListView mRefreshListView;
    private ListView mPullListView;
    private List<QunCatQuestion> listitems;
    private QuncatAdapter mAdapter;
    private MyQuestionListRes mListRes;
    private Gson mGson;
    private View mNotDataView;
    private ImageView ivstubic;
    private TextView tip ;
    /**
     * pagenumber is the next page to ask for and goes back to 1 on pull-down; pagesize is 8 items.
     */
    private int pagenumber = 1;
    private int pagesize = 8;
    /**
     * These pull types are also the request codes that onSuccess switches on.
     */
    private static final int PULLTYPE_UP = 1;
    private static final int PULLTYPE_DOWN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulltorefreshlist);

        mPullListView = mRefreshListView.getRefreshableView();
        mRefreshListView.setOnRefreshListener(this);
        // BOTH turns on pull-down refresh and pull-up loading, which call the two
        // OnRefreshListener2 callbacks.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listitems = new ArrayList<QunCatQuestion>();
        mAdapter = new QuncatAdapter(this, listitems);
        mPullListView.setAdapter(mAdapter);
        // Inflated with no parent; attached as the empty view only once a pull-down succeeds.
        mNotDataView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
        tip = (TextView) mNotDataView.findViewById(R.id.like_tip);
        ivstubic = (ImageView)mNotDataView.findViewById(R.id.iv_stubic);
        tip.setText("您还没有回答！");
        // Only the hint text is shown; the icon is hidden.
        ivstubic.setVisibility(View.GONE);
    }

    @Override
    protected void setupData() {
        setText(true, "我的回答");
        mGson = new Gson();
        // The first load goes through the pull-down path and is the only request passing true for
        // isShow.
        requestListInfoList(true, PULLTYPE_DOWN);
    }

    private void requestListInfoList(boolean isShow, int type) {
        sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqq_myanswer",
                new String[]{"pn", "ps"}, new String[]{pagenumber + "", pagesize + ""}, type,
                isShow);
    }

    @OnClick({R.id.top_left_ll})
    public void doBack(View v) {
        finish();
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        switch (where) {
            case PULLTYPE_UP:
                if (result != null) {
                    // If pagenumber is still 1, no full page has come back yet, so this pull-up
                    // clears the list, reloads page 1 and shows the all-loaded toast.
                    if (pagenumber == 1){
                        mAdapter.clear();
                        ToastUtil.show(this,"已加载全部！");
                    }
                    setQunListData(result);
                    // A non-empty page moves the cursor on; for example page 2 with 3 items sets
                    // pagenumber to 3, and a later empty page 3 only shows the toast.
                    if(mListRes.getQuestions().size() == 0){
                        ToastUtil.show(this,"已加载全部！");
                    }else{
                        pagenumber++;
                    }
                }
                break;
            case PULLTYPE_DOWN:
                if (result != null) {
                    mAdapter.clear();
                    setQunListData(result);
                    mPullListView.setEmptyView(mNotDataView);
                    // Only a full page moves the cursor: 8 items gives pagenumber 2, while 5 keeps
                    // it at 1.
                    if (mListRes.getQuestions().size() == pagesize) {
                        pagenumber++;
                    }
                }
                break;
        }
        // Runs after either branch, and onFailure does the same, so the pull indicator always
        // stops.
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onFailure(String result, int where) {
        ToastUtil.show(mContext, result);
        mRefreshListView.onRefreshComplete();
    }

    private void setQunListData(JSONObject result) {
        // Gson fills the object by field name from the reply's ret and questions keys.
        mListRes = mGson.fromJson(result.toString(), MyQuestionListRes.class);
        mAdapter.appendToList(mListRes.getQuestions());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refresh restarts paging at page 1.
        pagenumber = 1;
        requestListInfoList(false, PULLTYPE_DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestListInfoList(false, PULLTYPE_UP);
    }

    /**
     * Gson target for the answer list; its field names must match the reply's keys.
     */
    class MyQuestionListRes {
        private Integer ret;
        private List<QunCatQuestion> questions;

        public Integer getRet() {
            return ret;
        }

        public void setRet(Integer ret) {
            this.ret = ret;
        }

        public List<QunCatQuestion> getQuestions() {
            return questions;
        }

        public void setQuestions(List<QunCatQuestion> questions) {
            this.questions = questions;
        }
    }

}
