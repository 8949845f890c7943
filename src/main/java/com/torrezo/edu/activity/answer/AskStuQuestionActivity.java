/*
 * Lets the user write a question and post it to the server's "jwq_ask" endpoint. A live counter
 * shows how long the text is, and a clear button asks for confirmation before it empties the text.
 * Both the confirm prompt and the empty-question prompt use the one CustomDialog that is built in
 * onCreate. On success the server's message is toasted, the text is cleared and the app returns to
 * AskStuListActivity. On failure the error is toasted and a tip line reports that the submit
 * failed.
 */
package com.torrezo.edu.activity.answer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.YzzxApplication;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class AskStuQuestionActivity extends NetWorkActivity {

	private UserJsonParse parse;
	private CustomDialog dialog;
	private static final int RESPONSE_ASK = 1;
	@ViewInject(R.id.ask_question)
	private EditText askquestion;

	@ViewInject(R.id.ask_send)
	private TextView asksend;

	@ViewInject(R.id.tweet_pub_numberwords)
	private TextView mNumberwords;

	@ViewInject(R.id.tweet_pub_clearwords)
	private LinearLayout mClearwords;

	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	private final static int TEXT_LENGTH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_details);
		dialog = new CustomDialog(this);
		dialog.setModel(0);

	}

	@Override
	protected void setupData() {
		setText(true, "清华微问答");
		parse = new UserJsonParse();
		askquestion.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The count is the raw length, including spaces, so "  ab" shows 4. Clearing the
				// box fires this callback too, which resets the counter to 0.
				mNumberwords.setText((s.length()) + "");
			}
		});

		mClearwords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is trimmed, so a box holding only spaces gets no confirm prompt.
				String text = askquestion.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					dialog.setModel(2);
					dialog.setMessage("您确定要清除描述？");
					dialog.setLeftBtnListener("确定",
							new CustomDialog.DialogListener() {
								@Override
								public void doClickButton(Button btn, CustomDialog dialog) {
									// Emptying the box here also resets the word counter through
									// the text watcher.
									askquestion.setText("");
								} 
							});
					dialog.setRightBtnListener("取消", null);
					dialog.show();
				}
			}
		});

	}

	@Override
	protected void onSuccess(JSONObject result, int whichNet, boolean fromCache) {
		String msg;
		switch (whichNet) {
		case RESPONSE_ASK: {
			// Only non-empty server messages are toasted. The box is cleared and the activity left
			// either way.
			msg = parse.getRespSuccMess(result);
			if (!TextUtils.isEmpty(msg))
				ToastUtil.show(this, msg);

			askquestion.setText("");
			YzzxApplication.getInstance().backActivity(
					AskStuListActivity.class, this);

		}
			break;
		}
	}

	@Override
	protected void onFailure(String error, int whichNet) {
		// The same error handling runs for every request code, because this screen issues only
		// RESPONSE_ASK.
		ToastUtil.show(mContext, error);
			overTagText.setText("问答提交失败，请稍后重试!");
	}

	@OnClick(R.id.back)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.ask_cancel)
	public void doCancel(View view) {
		doBack(view);
	}

	@OnClick(R.id.ask_send)
	public void doSend(View view) {

		String question = askquestion.getText().toString().trim();

		if (TextUtils.isEmpty(question)) {
			dialog.setMessage("您还没有输入问题！");
			dialog.setLeftBtnListener("知道啦", null);
			dialog.show();
		} else {
			// The question is already trimmed and known to be non-empty, so the length check in
			// sendText always passes on this path.
			sendText(question, true);
		}
	}

	private void sendText(String content, boolean isShowProgrss) {

		if (content.length() > 0) {
			// The body parameter is set before sendConnection. The URL gets no query parameters,
			// so the content travels only in the POST body.
			setBodyParams(new String[] { "content" }, new String[] { content });
			sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jwq_ask",
					new String[] {}, new String[] {}, RESPONSE_ASK,
					isShowProgrss);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
