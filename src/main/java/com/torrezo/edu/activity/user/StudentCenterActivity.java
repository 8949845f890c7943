/*
 * Shows the signed-in student's profile page. A GET to "ju_person" is parsed with Gson into a
 * StudentCenterBean, and its base info, question/answer counts and circle list fill the header
 * views, counters and a GridView. A second request code handles a recharge-card submission from
 * the same screen, and onSuccess tells the two responses apart by the code passed to
 * sendConnection. The profile is fetched in setupData and fetched again in onResume only while the
 * static UPDATE_HEAD flag is set; the flag is then cleared. Click handlers open related screens,
 * and QunAdapter renders each circle as an icon cell.
 */
package com.torrezo.edu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.AdapterBase;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CircleImageView;
import com.torrezo.edu.entity.user.StudentCenterBean;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class StudentCenterActivity extends NetWorkActivity {

	@ViewInject(R.id.rechargeable_card_pwd)
	private EditText edtRechargeable;

	/**
	 * Request codes handed to sendConnection and matched in onSuccess; they must stay distinct, or
	 * one response would be handled as the other.
	 */
	private static final int RESPONSE_BASE_STUDENTINFO = 1;
	private static final int RESPONSE_RECHARGEABLE = 2;

	@ViewInject(R.id.myCircleGv)
	private GridView myCircleGv;

	/**
	 * Created in setupData and used only to read the success message of the recharge response.
	 */
	private UserJsonParse parse;

	@ViewInject(R.id.questionNum)
	private TextView questionNum;

	@ViewInject(R.id.answerNum)
	private TextView answerNum;

	private StudentCenterBean mBaseInfo;
	/**
	 * 个人信息
	 */
	@ViewInject(R.id.loginHeadIcon)
	private CircleImageView loginHeadIcon;
	@ViewInject(R.id.loginName)
	private TextView loginName;
	@ViewInject(R.id.logigSex)
	private ImageView logigSex;
	@ViewInject(R.id.loginScrol)
	private TextView loginScrol;
 
	
	@ViewInject(R.id.loginNumber)
	private TextView loginNumber;
	
	@ViewInject(R.id.loginDesc)
	private TextView loginDesc;

	@ViewInject(R.id.myCircleTitle)
	private TextView myCircleTitle;
	
	/**
	 * Public and static so it can be set from outside this screen; while it is true, the next
	 * onResume reloads the profile and resets it to false.
	 */
	public static boolean UPDATE_HEAD = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_center);
	}

	@Override
	protected void setupData() {
		// The parser is created before any request is sent, so the recharge branch of onSuccess
		// has it available.
		parse = new UserJsonParse();
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_person",
				new String[] {}, new String[] {}, RESPONSE_BASE_STUDENTINFO,
				true);

		// 添加圈子的点击事件
		myCircleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items come from QunAdapter's list, so the cast matches; the null check skips a
				// position with no entry.
				StudentCenterBean.Qun mQun = (StudentCenterBean.Qun) parent.getAdapter().getItem(position);
				if(mQun!= null){
					Intent mIntent = new Intent(StudentCenterActivity.this, QunCatActivity.class);
					// The circle screen receives a fixed title plus the circle id taken from the
					// clicked item.
					mIntent.putExtra("qunname", "我的圈子");
					mIntent.putExtra("qunid", mQun.getQid());
					startActivity(mIntent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(UPDATE_HEAD){
			// 重新获取数据
			sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_person",
					new String[] {}, new String[] {}, RESPONSE_BASE_STUDENTINFO,
					true);
			// Reset after the request is issued, so each setting of the flag causes only one
			// refresh.
			UPDATE_HEAD = false;
		}
	}
	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case RESPONSE_BASE_STUDENTINFO:
			Gson mGson = new Gson();
			// Gson maps the whole response object onto the bean; fields missing from the JSON stay
			// null, which the question and circle-list checks below handle.
			mBaseInfo = mGson.fromJson(result.toString(), StudentCenterBean.class);
			if (mBaseInfo != null){
				// 个人信息
				StudentCenterBean.Base person = mBaseInfo.getBase();
				wrapperPersonData(person);
				// 提问
				StudentCenterBean.Question question = mBaseInfo.getQuestion();
				wrapperQuestionData(question);
				
				// 圈子
				List<StudentCenterBean.Qun> qunList = mBaseInfo.getQuns();
				// With a null or empty list, the adapter and title are left untouched, so a
				// refresh that returns no circles keeps whatever the grid showed before. For
				// example, three circles give the title "我的清华学习圈(3)".
				if(qunList!=null && !qunList.isEmpty()){
					QunAdapter adapter = new QunAdapter(mContext, qunList);
					myCircleGv.setAdapter(adapter);
					myCircleTitle.setText("我的清华学习圈(" + qunList.size() + ")");
				}
			}
			break;
		case RESPONSE_RECHARGEABLE:
			// The server's own success text is shown when present; an empty or missing message
			// falls back to the fixed text below.
			String mess = parse.getRespSuccMess(result);
			if (TextUtils.isEmpty(mess)) {
				mess = "操作已成功！";
			}
			ToastUtil.show(this, mess);
			break;
		}
	}

	/**
	 * 提问、回答数据封装
	 * @param question
	 */
	private void wrapperQuestionData(StudentCenterBean.Question question) {
		
		if(question != null){
			// A zero count clears the label instead of showing "0", while ask = 5 shows "5"; the
			// answer count follows the same rule.
			if (question.getAsk() == 0) {
				questionNum.setText("");
			}else {
				questionNum.setText(question.getAsk() + "");
			}
			if (question.getAnswer() == 0) {
				answerNum.setText("");
			}else {
				answerNum.setText(question.getAnswer() + "");
			}
		}
	}

	/**
	 * 个人信息数据封装
	 * @param person
	 */
	private void wrapperPersonData(StudentCenterBean.Base person) {
		// The icon path goes through ParamsUtil.ImageUrlHandler before loading, and the image is
		// displayed in the circular header view.
		ImageLoader.getInstance().displayImage(ParamsUtil.ImageUrlHandler(person.getIcon()), loginHeadIcon);
		
		loginName.setText(person.getNn());
		
		// Only the exact string "12" selects the first icon; any other value, including null,
		// shows the second one.
		if("12".equals(person.getSex())){
			logigSex.setImageResource(R.drawable.sex_nan);
		}else{
			logigSex.setImageResource(R.drawable.sex_nv);
		}

		loginScrol.setText(person.getSchool());

		loginDesc.setText(person.getSign());
		
		loginNumber.setText("手机号:"+person.getPhone());
	}

	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(this, result);
	}

	@OnClick(R.id.backBtn)
	public void doBack(View v) {
		finish();
	}

	@OnClick(R.id.rechargeable_submit)
	// 发送充值请求
	public void onRecharge(View v) {
		// The card password is trimmed, so input made only of spaces counts as empty and opens the
		// prompt dialog instead of sending a request.
		String pwdRe = edtRechargeable.getText().toString().trim();
		if (TextUtils.isEmpty(pwdRe)) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("请输入充值卡密码！");
			dialog.show();
		} else {
			// The trimmed password goes out as the "kaid" query parameter, and the reply reaches
			// onSuccess under RESPONSE_RECHARGEABLE.
			sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL
					+ "ju_chongzhi", new String[] { "kaid" },
					new String[] { pwdRe }, RESPONSE_RECHARGEABLE, true);
		}
	}

	@OnClick(R.id.studentCenter_myStudyVideo)
	// 我的课程
	public void onMyStudyVideo(View v) {
		Intent mIntent = new Intent(this, MVideoStudyActivity.class);
		startActivity(mIntent);
	}

	@OnClick(R.id.questionNumCatIcon)
	// 我的问题
	public void onQuestion(View v) {
		Intent mIntent = new Intent(this, MyQuestionActivity.class);
		startActivity(mIntent);
	}

	@OnClick(R.id.answerNumCatIcon)
	// 我的回答
	public void onAnswer(View v) {
		Intent mIntent = new Intent(this, MyReplayActivity.class);
		startActivity(mIntent);
	}

	//我的信息详情
	@OnClick(R.id.mydatials)
	public void onMyDetails(View v){
		Intent mIntent = new Intent(this, UserInfoActivityShow.class);
		startActivity(mIntent);
	}
	
	public class QunAdapter extends AdapterBase<StudentCenterBean.Qun> {

		public QunAdapter(Context mContext, List<StudentCenterBean.Qun> mList) {
			this.mContext = mContext;
			// A null list is replaced by an empty one, so the later mList.get and size calls
			// always have a list to work on.
			this.mList = mList == null ? new ArrayList<StudentCenterBean.Qun>(): mList;
		}

		@Override
		protected View getExView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Usual view recycling: a new cell is inflated and its ViewHolder filled by
			// ViewUtils.inject only when no recycled view exists; otherwise the holder stored in
			// the tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_circle, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			StudentCenterBean.Qun qun = mList.get(position);
			// Only the circle icon is bound; each bind loads the image for the current position,
			// so a recycled cell does not keep an earlier circle's icon.
			ImageLoader.getInstance().displayImage(ParamsUtil.ImageUrlHandler(qun.getIcon()), holder.circleHeadIcon);
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.circleHeadIcon)
			ImageView circleHeadIcon;
		}
	}
}
