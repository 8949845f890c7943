/*
 * Lists the user's own questions from the jqq_myques endpoint in a pull-to-refresh list that pages
 * in both directions. The pull type doubles as the request code, so onSuccess knows whether to
 * replace the list (pull down) or append to it (pull up). pagenumber and pagesize are sent as pn
 * and ps, and pagenumber is state shared by both pull directions. Each reply is mapped by Gson
 * onto MyQuestionListRes, whose questions are appended through the adapter; an empty view with a
 * hint is attached after the first successful pull-down.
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

public class MyQuestionActivity extends NetWorkActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.pulltorefreshlist)
    private PullToRefreshListView mRefreshListView;
    private ListView mPullListView;
    private List<QunCatQuestion> listitems;
    private QuncatAdapter mAdapter;
    private Gson mGson;
    private MyQuestionListRes mListRes;
    private View mNotDataView;
    private ImageView ivstubic;
    private TextView tip ;
    /**
     * pagenumber is the next page to request and is reset to 1 on pull-down; each page asks for 8
     * items.
     */
    private int pagenumber = 1;
    private int pagesize = 8;
    /**
     * Pull types also serve as request codes that come back in onSuccess.
     */
    private static final int PULLTYPE_UP = 1;
    private static final int PULLTYPE_DOWN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulltorefreshlist);

        mPullListView = mRefreshListView.getRefreshableView();
        mRefreshListView.setOnRefreshListener(this);
        // BOTH enables pull-down refresh and pull-up loading, which call the two
        // OnRefreshListener2 callbacks.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listitems = new ArrayList<QunCatQuestion>();
        mAdapter = new QuncatAdapter(this, listitems);
        mPullListView.setAdapter(mAdapter);
        // Inflated with no parent; it becomes the list's empty view only after a successful
        // pull-down.
        mNotDataView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
        tip = (TextView)mNotDataView.findViewById(R.id.like_tip);
        ivstubic = (ImageView)mNotDataView.findViewById(R.id.iv_stubic);
        tip.setText("您还没有提问！");
        // Icon hidden so only the hint text shows.
        ivstubic.setVisibility(View.GONE);
    }

    @Override
    protected void setupData() {
        setText(true, "我的提问");
        mGson = new Gson();
        // The first load is treated as a pull-down and is the only request that passes true for
        // isShow.
        requestListInfoList(true, PULLTYPE_DOWN);
    }

    private void requestListInfoList(boolean isShow, int type) {
        sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqq_myques",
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
                    // pagenumber still at 1 means no pull-down has yet returned a full page, so
                    // this pull-up reloads page 1 into a cleared list and shows the all-loaded
                    // toast.
                    if (pagenumber == 1){
                        mAdapter.clear();
                        ToastUtil.show(this,"已加载全部！");
                    }
                    setQunListData(result);
                    // Any non-empty page advances the cursor; for example pn=2 returning 3 items
                    // sets pagenumber to 3, and the next pull-up asking for page 3 gets 0 items
                    // and only shows the toast.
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
                    // Only a full page advances the cursor: 8 items sets pagenumber to 2, while 5
                    // leaves it at 1.
                    if (mListRes.getQuestions().size() == pagesize) {
                        pagenumber++;
                    }
                }
                break;
        }
        // Called for both branches, and also in onFailure, so the pull indicator stops either way.
        mRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onFailure(String result, int where) {
        ToastUtil.show(mContext, result);
        mRefreshListView.onRefreshComplete();
    }

    private void setQunListData(JSONObject result) {
        // Gson maps the reply by field name, so the JSON keys ret and questions fill this object.
        mListRes = mGson.fromJson(result.toString(), MyQuestionListRes.class);
        mAdapter.appendToList(mListRes.getQuestions());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh always starts again from the first page.
        pagenumber = 1;
        requestListInfoList(false, PULLTYPE_DOWN);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestListInfoList(false, PULLTYPE_UP);
    }

    /**
     * Gson target for the list response; field names must match the reply's keys.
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
