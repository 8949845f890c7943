/*
 * Loads one user's profile by the uid Intent extra from the ju_view endpoint and fills the header,
 * the question and answer counts and a grid of the user's circles. The JSON response is mapped
 * with Gson onto UserCenterBean, whose Person, Question and Qun parts feed the views, and the
 * circle list becomes the data of QunAdapter. Tapping a grid cell opens QunCatActivity for that
 * circle's id; the other rows open the video, question, reply and info screens.
 */
package com.torrezo.edu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.torrezo.edu.entity.user.UserCenterBean;
import com.torrezo.edu.util.ParamsUtil;
import com.torrezo.edu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * <p>
 * 个人中心
 */
public class FriendCenterActivity extends NetWorkActivity {

	@ViewInject(R.id.myCircleGv)
	private GridView myCircleGv;
	@ViewInject(R.id.rechargeable_card_pwd)
	private EditText edtRechargeable;
	@ViewInject(R.id.loginHeadIcon)
	private CircleImageView loginHeadIcon;
	@ViewInject(R.id.loginName)
	private TextView loginName;
	@ViewInject(R.id.loginNumber)
	private TextView loginNumber;
	@ViewInject(R.id.loginScrol)
	private TextView loginScrol;
	@ViewInject(R.id.logigSex)
	private ImageView logigSex;
	@ViewInject(R.id.loginDesc)
	private TextView loginDesc;
	@ViewInject(R.id.myCircleTitle)
	private TextView myCircleTitle;
	@ViewInject(R.id.answerNum)
	private TextView answerNum;
	@ViewInject(R.id.questionNum)
	private TextView questionNum;

	/**
	 * 返回的用户信息
	 */
	private UserCenterBean mBaseInfo;

	/**
	 * Request tag for the profile fetch, matched against where in onSuccess.
	 */
	private static final int RESPONSE_BASE_STUDENTINFO = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_center);
	}

	@Override
	protected void setupData() {
		String uid = getIntent().getStringExtra("uid");
		sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "ju_view",
				new String[] { "uid" }, new String[] { uid },
				RESPONSE_BASE_STUDENTINFO, true);
		// The listener is attached before any adapter exists; it reads items from whatever adapter
		// onSuccess later sets, and a null item is ignored.
		myCircleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				UserCenterBean.Qun mQun = (UserCenterBean.Qun) parent
						.getAdapter().getItem(position);
				if (mQun != null) {
					Intent mIntent = new Intent(FriendCenterActivity.this,
							QunCatActivity.class);
					mIntent.putExtra("qunname", "我的圈子");
					mIntent.putExtra("qunid", mQun.getQid());
					startActivity(mIntent);
				}
			}
		});
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {

		case RESPONSE_BASE_STUDENTINFO:
			Gson mGson = new Gson();
			// Gson fills the bean's fields by name from the top-level keys of the whole response;
			// keys with no matching field are skipped.
			mBaseInfo = mGson.fromJson(result.toString(), UserCenterBean.class);
			if (mBaseInfo != null) {
				UserCenterBean.Person person = mBaseInfo.getPerson();
				ImageLoader.getInstance().displayImage(
						ParamsUtil.ImageUrlHandler(person.getIcon()),
						loginHeadIcon);
				loginName.setText(person.getNn());

				// Only the exact string 12 selects the sex_nan image; any other value, including
				// null, selects sex_nv.
				if ("12".equals(person.getSex())) {
					logigSex.setImageResource(R.drawable.sex_nan);
				} else {
					logigSex.setImageResource(R.drawable.sex_nv);
				}
				loginScrol.setText(person.getSchool());
				loginDesc.setText(person.getSign());

				UserCenterBean.Question question = mBaseInfo.getQuestion();
				if (question != null) {
					// Counts follow a fixed label, so an ask count of 3 shows as 提问：3; when
					// question is null both labels keep their layout text.
					if(question.getAsk()==0){
						questionNum.setText("提问：0");
					}else{
						questionNum.setText("提问：" + question.getAsk());
					}
					if(question.getAnswer()==0){
						answerNum.setText("回答：0");
					}else{
						answerNum.setText("回答：" + question.getAnswer());
					}
				}
				List<UserCenterBean.Qun> qunList = mBaseInfo.getQuns();
				// An empty or missing list leaves the grid without an adapter and the title
				// unchanged; with four circles the title ends in (4).
				if (qunList != null && !qunList.isEmpty()) {
					QunAdapter adapter = new QunAdapter(mContext, qunList);
					myCircleGv.setAdapter(adapter);
					myCircleTitle.setText("我的清华学习圈(" + qunList.size() + ")");
				}
			}

			break;
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		ToastUtil.show(this, result);
	}

	@OnClick(R.id.backBtn)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.myStudyVideo)
	public void onMyStudyVideo(View view) {
		Intent mIntent = new Intent(this, MVideoStudyActivity.class);
		startActivity(mIntent);
	}

	@OnClick(R.id.myQuestion)
	public void onQuestion(View view) {
		Intent mIntent = new Intent(this, MyQuestionActivity.class);
		startActivity(mIntent);
	}

	@OnClick(R.id.myReplay)
	public void onAnswer(View view) {
		Intent mIntent = new Intent(this, MyReplayActivity.class);
		startActivity(mIntent);
	}

	@OnClick(R.id.rl_myInfo)
	public void onMyDetails(View view) {
		startActivity(new Intent(this, UserInfoActivityShow.class));
	}

	public class QunAdapter extends AdapterBase<UserCenterBean.Qun> {

		public QunAdapter(Context mContext, List<UserCenterBean.Qun> mList) {
			super();
			this.mContext = mContext;
			// A null list is replaced by an empty one so the adapter starts with a non-null list.
			this.mList = mList == null ? new ArrayList<UserCenterBean.Qun>()
					: mList;
		}

		@Override
		protected View getExView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder injected by ViewUtils keeps
			// the image view, so recycled rows skip the lookup.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.item_my_circle, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			UserCenterBean.Qun qun = mList.get(position);
			// Only the circle icon is bound; its path goes through ParamsUtil.ImageUrlHandler
			// before loading, as with the profile icon.
			ImageLoader.getInstance().displayImage(
					ParamsUtil.ImageUrlHandler(qun.getIcon()),
					holder.circleHeadIcon);
			return v;
		}

		class ViewHolder {
			@ViewInject(R.id.circleHeadIcon)
			ImageView circleHeadIcon;
		}

	}

}
