/*
 * Lets the user browse group categories and join or leave groups. The first reply fills the left
 * list with categories and the right list with the groups in the same reply. Tapping a category
 * reloads only the right list, and tapping a group opens QunCatActivity. Join and leave requests
 * come in through onRequestQunJoin, which the right-list adapter can reach because its constructor
 * is given this activity; their replies flip the row's joined flag in place. All replies arrive
 * through onSuccess or onFailure, told apart by the request code passed to sendConnection.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.LearnCircleAddAdapter;
import com.torrezo.edu.adapter.LearnCircleLeftAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.Cat;
import com.torrezo.edu.entity.user.Qun;
import com.torrezo.edu.entity.user.QunCat;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class QunCatAddActivity extends NetWorkActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.quncat_listview_left)
    private ListView mListViewLeft;
    @ViewInject(R.id.quncat_listview_right)
    private ListView mListViewRight;

    private LearnCircleLeftAdapter mLeftAdapter;
    private LearnCircleAddAdapter mAddAdapter;

    private Cat mCrrCat = null;
    private QunCat mQunCat;
    /**
     * Request codes passed to sendConnection and handed back as where, so onSuccess and onFailure
     * know which reply they hold.
     */
    public static final int REQUEST_FIRST = 1;
    public static final int REQUEST_OTHER = 2;
    public static final int REQUEST_QUN_JOIN = 3;

    private UserJsonParse parse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quncat_add);

        // Both adapters start with no list; the replies fill them.
        mLeftAdapter = new LearnCircleLeftAdapter(mContext, null);
        mAddAdapter = new LearnCircleAddAdapter(mContext, null, this);

        mListViewLeft.setOnItemClickListener(this);
        mListViewRight.setOnItemClickListener(this);
        mListViewLeft.setAdapter(mLeftAdapter);
        mListViewRight.setAdapter(mAddAdapter);

        // Type "1" with an empty cid is the initial load that fills both lists; onItemClick and
        // onResume use type "2" with a category id to load one category's groups.
        onRequestQunCat("1", "", REQUEST_FIRST);
    }

    @Override
    protected void setupData() {
        parse = new UserJsonParse();
        setText(true, "添加学习圈");
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        switch (where) {
            case REQUEST_FIRST:
                mQunCat = parse.getQunCat(result);

                mLeftAdapter.clear();
                mAddAdapter.clear();

                // When the reply has categories, the first becomes current so onResume can reload
                // it; e.g. cats [A, B] make A current. With none, mCrrCat keeps its old value.
                if (mQunCat.getCats().size() > 0) {
                    mCrrCat = mQunCat.getCats().get(0);
                }

                mLeftAdapter.appendToList(mQunCat.getCats());
                mAddAdapter.appendToList(mQunCat.getQuns());
                break;
            // Only the group list is replaced; the category list and its highlight stay as they
            // are.
            case REQUEST_OTHER:
                mQunCat = parse.getQunCat(result);

                mAddAdapter.clear();
                mAddAdapter.appendToList(mQunCat.getQuns());
                break;
            case REQUEST_QUN_JOIN:
                // The reply is not reparsed; the row's joined flag is flipped locally. Either
                // change sets CircleMainFragment.UPDATE_DATA. A null flag leaves the row unchanged.
                if (qposi != -1) {
                    Qun mQun = mJoinQun;
                    if (mQun.getJoined() != null && mQun.getJoined() == 0) {
                        mQun.setJoined(1);
                        CircleMainFragment.UPDATE_DATA = true;
                    } else if (mQun.getJoined() != null && mQun.getJoined() == 1) {
                        mQun.setJoined(0);
                        CircleMainFragment.UPDATE_DATA = true;
                    }
                }

                mAddAdapter.notifyDataSetChanged();

                isQunJoin = true;
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        // A failed join must still clear the in-flight lock, or every later join or leave tap
        // would be dropped. Every failure, of any kind, shows the server text as a toast.
        switch (where) {
            case REQUEST_QUN_JOIN:
                isQunJoin = true;
                break;
        }

        ToastUtil.show(mContext, result);
    }

    public void onRequestQunCat(String type, String cid, int reqtype) {
        sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqun_cat", new String[] { "type", "cid" },
                new String[] { type, cid }, reqtype, true);
    }

    boolean isQunJoin = true;
    /**
     * Row index of the pending join; -1 until the first join is sent.
     */
    private int qposi = -1;
    private Qun mJoinQun;

    /**
     * Only one join or leave request is in flight at a time. Calls made while isQunJoin is false
     * are dropped. The reply applies to mJoinQun, the group of row qposi when the request was
     * sent, even if the group list has been reloaded since.
     */
    public void onRequestQunJoin(int qposi, int qid, String op) {
        if (isQunJoin) {
            isQunJoin = false;
            this.qposi = qposi;
            mJoinQun = mAddAdapter.getItem(qposi);
            sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqun_join", new String[] { "qid", "op" },
                    new String[] { String.valueOf(qid), op }, REQUEST_QUN_JOIN, true);
        }
    }

    @OnClick(R.id.back_image)
    public void doBack(View view) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // Both lists share this listener, so the list is told apart by its view id.
            case R.id.quncat_listview_left:
                // The tapped category becomes current before its groups are requested, and the
                // adapter then marks that row as chosen.
                mCrrCat = mLeftAdapter.getItem(position);
                if (mCrrCat != null) {
                    onRequestQunCat("2", String.valueOf(mCrrCat.getCid()), REQUEST_OTHER);
                }

                mLeftAdapter.onQunCatClick(position, mListViewLeft);

                break;
            case R.id.quncat_listview_right:
                Qun mQun = mAddAdapter.getItem(position);
                if (mQun != null) {
                    // Opens the group's own screen with its name and id as extras.
                    Intent mIntent = new Intent(QunCatAddActivity.this, QunCatActivity.class);
                    mIntent.putExtra("qunname", mQun.getName());
                    mIntent.putExtra("qunid", mQun.getQid());
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back to the front, the current category's groups are
        // reloaded. Nothing is sent while no category has been set, as before the first reply sets
        // one.
        if (mCrrCat != null) {
            sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqun_cat", new String[] { "type", "cid" },
                    new String[] { "2", String.valueOf(mCrrCat.getCid()) }, REQUEST_OTHER, false);
        }
        super.onResume();
    }

}
