/*
 * Loads one circle question with a GET on wqid, shows it in a list header and shows its answers as
 * rows, and posts text answers. Each request carries a where code. A sent answer clears the input,
 * sets a result code for the screen that opened this one, and reloads the detail. When a load
 * brings no answers, one datatype 1 item keeps the list from being empty.
 */
package com.torrezo.edu.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.adapter.QuncatQuestionAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.QunCatDetail;
import com.torrezo.edu.entity.user.QunCatDetailAnswer;
import com.torrezo.edu.entity.user.QunCatDetailRes;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

/**
 * 圈子问题详情：上面是问题，下面是回答，可以发文字回答。wtype 2（点“回答”进来）时直接聚焦输入框。
 */
public class QunCatQuestionDetailActivity extends NetWorkActivity {

	private static final int RESPONSE_DETAIL = 1;
	private static final int RESPONSE_ANSWER = 2;
	@ViewInject(R.id.list)
	private ListView mListView;
	@ViewInject(R.id.et_sendmessage)
	private EditText mEditTextContent;
	private View mQuestionView;
	private QuncatQuestionAdapter mAdapter;
	private String wqid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quncat_question_detail);
		mQuestionView = LayoutInflater.from(this).inflate(R.layout.quncat_detail_topview, null);
		// Added before setAdapter, as older ListView versions require; false makes the header not
		// selectable.
		mListView.addHeaderView(mQuestionView, null, false);
		mAdapter = new QuncatQuestionAdapter(this, null);
		mListView.setAdapter(mAdapter);
		// wtype defaults to 1 when absent. Only 2 moves focus to the input and asks for the
		// keyboard to be visible when the window opens.
		if (getIntent().getIntExtra("wtype", 1) == 2) {
			mEditTextContent.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		requestDetail();
	}

	@Override
	protected void setupData() {
		setText(true, "问题详情");
		wqid = getIntent().getStringExtra("wqid");
	}

	private void requestDetail() {
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqq_detail",
				new String[] { "wqid" }, new String[] { wqid }, RESPONSE_DETAIL, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case RESPONSE_DETAIL:
			// cleanAddAll replaces every row, so a reload drops the blank item left by an earlier
			// empty load.
			QunCatDetailRes detail = new Gson().fromJson(result.toString(), QunCatDetailRes.class);
			setQuestionView(detail.getWq());
			mAdapter.cleanAddAll(detail.getAnswers());
			// 没有回答时放一个datatype 1的空白行
			if (mAdapter.getCount() == 0) {
				QunCatDetailAnswer blank = new QunCatDetailAnswer();
				blank.setDatatype(1);
				mAdapter.append(blank);
			}
			break;
		case RESPONSE_ANSWER:
			mEditTextContent.setText("");
			// 圈子页收到后从第1页重新载入
			setResult(QunCatActivity.REQUEST_QUN_REFRESH);
			requestDetail();
			break;
		}
	}

	@Override
	protected void onFailure(String error, int where) {
		if (!TextUtils.isEmpty(error))
			ToastUtil.show(this, error);
	}

	private void setQuestionView(QunCatDetail wq) {
		ImageView head = (ImageView) mQuestionView.findViewById(R.id.quncat_item_ico);
		TextView name = (TextView) mQuestionView.findViewById(R.id.quncat_item_name);
		TextView time = (TextView) mQuestionView.findViewById(R.id.quncat_item_time);
		TextView content = (TextView) mQuestionView.findViewById(R.id.quncat_item_content);
		ImageView pic = (ImageView) mQuestionView.findViewById(R.id.quncat_item_content_img);
		YzzxApplication.getInstance().mImageLoader.displayImage(ParamsUtil.ImageUrlHandler(wq.getIcon()), head);
		name.setText(wq.getNn());
		time.setText(wq.getT());
		content.setText(wq.getC());
		// The header view is reused across reloads, so the picture is set visible explicitly when
		// there is one, which undoes an earlier GONE.
		if (TextUtils.isEmpty(wq.getPic())) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
			YzzxApplication.getInstance().mImageLoader.displayImage(ParamsUtil.ImageUrlHandler(wq.getPic()), pic);
		}
	}

	/** 发送文字回答 */
	@OnClick(R.id.btn_send)
	public void doSend(View v) {
		String content = mEditTextContent.getText().toString().trim();
		if (content.length() > 0) {
			// The fields go in the POST body through setBodyParams, so the query arrays stay
			// empty.
			setBodyParams(new String[] { "wqid", "content" }, new String[] { wqid, content });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jqq_answer",
					new String[] {}, new String[] {}, RESPONSE_ANSWER, true);
		} else {
			ToastUtil.show(mContext, "请输入回答内容");
		}
	}
}
