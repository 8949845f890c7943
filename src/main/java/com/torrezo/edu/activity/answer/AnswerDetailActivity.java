/*
 * Loads one question by its wqid with a GET, shows it in a list header and shows its answers as
 * rows, and posts new text answers. Every request carries a where code, so onSuccess can tell a
 * detail load from a sent answer. A sent answer clears the input, tells other screens by
 * broadcast, and reloads the whole detail so the new answer comes from the server.
 */
package com.torrezo.edu.activity.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torrezo.edu.adapter.AdapterBase;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.answer.Answer;
import com.torrezo.edu.entity.answer.AnswerDetail;
import com.torrezo.edu.entity.answer.Wq;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

/**
 * 微问答详情：上面是问题，下面是回答列表。老师在这里回答，学生在这里看回答。
 */
public class AnswerDetailActivity extends NetWorkActivity {

	/**
	 * where codes passed to sendConnection; onSuccess branches on them.
	 */
	private static final int RESPONSE_DETAIL = 1;
	private static final int RESPONSE_ANSWER = 2;
	@ViewInject(R.id.list)
	private ListView mListView;
	@ViewInject(R.id.et_sendmessage)
	private EditText mEditTextContent;
	private View mQuestionView;
	private AnswerAdapter mAdapter;
	/**
	 * Question id from the intent, read in setupData and sent with every request.
	 */
	private String wqid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answerdetail);
		mQuestionView = LayoutInflater.from(this).inflate(R.layout.askdetail_questionhead_item, null);
		// Added before setAdapter, as older ListView versions require; false makes the question
		// header not selectable.
		mListView.addHeaderView(mQuestionView, null, false);
		mAdapter = new AnswerAdapter(this);
		mListView.setAdapter(mAdapter);
		requestDetail();
	}

	@Override
	protected void setupData() {
		setText(true, "问题详情");
		wqid = getIntent().getStringExtra("wqid");
	}

	private void requestDetail() {
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jwq_detail",
				new String[] { "wqid" }, new String[] { wqid }, RESPONSE_DETAIL, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case RESPONSE_DETAIL:
			// Gson maps the whole response. cleanAddAll replaces every row, and a null answer list
			// leaves the list empty.
			AnswerDetail detail = new Gson().fromJson(result.toString(), AnswerDetail.class);
			setQuestionView(detail.getWq());
			mAdapter.cleanAddAll(detail.getAnswers());
			break;
		case RESPONSE_ANSWER:
			mEditTextContent.setText("");
			// 老师的问题列表收到后从第1页重新载入
			sendBroadcast(new Intent("action.com.zyy.xrefreshlist"));
			// Reloads rather than appending locally, so the rows match what the server stored.
			requestDetail();
			break;
		}
	}

	@Override
	protected void onFailure(String error, int where) {
		if (!TextUtils.isEmpty(error))
			ToastUtil.show(this, error);
	}

	private void setQuestionView(Wq wq) {
		ImageView head = (ImageView) mQuestionView.findViewById(R.id.question_tea_head);
		TextView name = (TextView) mQuestionView.findViewById(R.id.question_tea_name);
		TextView title = (TextView) mQuestionView.findViewById(R.id.question_tea_title);
		TextView time = (TextView) mQuestionView.findViewById(R.id.question_tea_atime);
		YzzxApplication.getInstance().mImageLoader.displayImage(ParamsUtil.ImageUrlHandler(wq.getIcon()), head);
		name.setText(wq.getNn());
		title.setText(wq.getC());
		time.setText(wq.getT());
	}

	/** 发送文字回答 */
	@OnClick(R.id.btn_send)
	public void doSend(View v) {
		// Trimmed so that input made only of whitespace counts as empty.
		String content = mEditTextContent.getText().toString().trim();
		if (content.length() > 0) {
			// The fields go in the POST body through setBodyParams, so the query arrays stay
			// empty.
			setBodyParams(new String[] { "wqid", "content" }, new String[] { wqid, content });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jwq_answer",
					new String[] {}, new String[] {}, RESPONSE_ANSWER, true);
		} else {
			ToastUtil.show(mContext, "请输入回答内容");
		}
	}

	/** 回答列表：头像、名字和时间、文字 */
	private static class AnswerAdapter extends AdapterBase<Answer> {

		/**
		 * mList keeps the base class's empty list until cleanAddAll fills it.
		 */
		AnswerAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		protected View getExView(int position, View convertView, ViewGroup parent) {
			// No holder here: each bind looks the views up again. All three views are overwritten,
			// so a reused row keeps nothing of its previous answer.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_received_message, null);
			}
			Answer answer = mList.get(position);
			YzzxApplication.getInstance().mImageLoader.displayImage(ParamsUtil.ImageUrlHandler(answer.getIcon()),
					(ImageView) convertView.findViewById(R.id.iv_userhead));
			((TextView) convertView.findViewById(R.id.timestamp)).setText(answer.getNn() + "  " + answer.getT());
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(answer.getC());
			return convertView;
		}
	}
}
