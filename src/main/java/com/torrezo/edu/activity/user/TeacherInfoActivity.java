/*
 * Shows the lecturer's detailed profile. A GET to "ju_info" is parsed with Gson into a
 * TeacherInfo, and setData copies its fields, mostly option objects read through getN, into
 * labels. The parsed object is kept in info so the edit button can pass it to
 * TeacherInfoEditActivity. The screen reloads on resume only when Constant.resetEditState is set,
 * and a failure replaces the tip text with a retry message.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.Option;
import com.torrezo.edu.entity.user.TeacherInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * teacher个人详情
 */
public class TeacherInfoActivity extends NetWorkActivity {

	private static final int USERINFO = 1;
	private static final int EDIT = 2;
	@ViewInject(R.id.teacher_headimg)
	private ImageView head;
	@ViewInject(R.id.teacher_phonenumber)
	private TextView phoneNumber;
	@ViewInject(R.id.teacher_name)
	private TextView name;
	@ViewInject(R.id.teacher_sex)
	private TextView sex;
	@ViewInject(R.id.teacher_shengfeng)
	private TextView shengFeng;
	@ViewInject(R.id.teacher_school)
	private TextView school;
	@ViewInject(R.id.teacher_istop)
	private TextView isTop;
	@ViewInject(R.id.teacher_yuanxi)
	private TextView yuanXi;
	@ViewInject(R.id.teacher_xueli)
	private TextView xueli;
	@ViewInject(R.id.teacher_shelf)
	private TextView self;
	@ViewInject(R.id.teacher_likekind)
	private TextView likeKind;
	@ViewInject(R.id.teacher_likelevel)
	private TextView likeLevel;
	/**
	 * Holds the last parsed response; it is null until the first successful load, and it is what
	 * doEdit forwards.
	 */
	private TeacherInfo info;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;

	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherinfo);
	}

	private void setData(TeacherInfo info) {
		// Nested objects are read without checks, so the response is expected to include teacher,
		// sex, province, champion, faculty and degree.
		TeacherInfo.Teacher teacher = info.getTeacher();
		ImageLoader.getInstance().
		displayImage("http://www.school.example/" + teacher.getPic(),head);
		phoneNumber.setText(info.getPhone());
		name.setText(info.getName());
		sex.setText(info.getSex().getN());
		shengFeng.setText(teacher.getProvince().getN());
		school.setText(teacher.getHighsch());
		isTop.setText(teacher.getChampion().getN());
		yuanXi.setText(teacher.getFaculty().getN());
		xueli.setText(teacher.getDegree().getN());
		String selfStr = "否";
		// Only the exact value "y" shows "是"; anything else, including null, shows "否".
		if("y".equals(teacher.getZizhu())){
			selfStr = "是";
		}
		self.setText(selfStr);
		String subject = "";
		// Each option name is appended with a trailing comma, so names A and B build "A,B,".
		List<Option> subjet = teacher.getSubject();
		if(subjet != null){
			for(Option temp : subjet){
				subject += temp.getN()+",";
			}
		}
		if(!TextUtils.isEmpty(subject)){
			// The last comma is cut only when it sits past index 0: in "A,B," it is at index 3,
			// giving "A,B". An empty or null list leaves the label empty.
			if(subject.lastIndexOf(",")>0){
				subject = subject.substring(0,subject.length() - 1);
			}
		}
		likeKind.setText(subject);
		
		String hopeStr = "";
		// The hope options use the same join-and-trim rule as the subject list.
		List<Option> hopes = teacher.getHope();
		if(hopes!=null){
			for(Option temp : hopes){
				hopeStr += temp.getN()+",";
			}
		}
		if(!TextUtils.isEmpty(hopeStr)){
			if(hopeStr.lastIndexOf(",")>0){
				hopeStr = hopeStr.substring(0,hopeStr.length() - 1);
			}
		}
		likeLevel.setText(hopeStr);
	}
	
	@Override
	protected void setupData() {
		setText(true,"个人详细资料");
		sendConnection(Constant.BASE_URL + "ju_info", new String[] {}, new String[] {}, USERINFO, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Constant.resetEditState){
			// The flag is cleared before the request is sent, so a second resume while the request
			// is in flight does not send another one.
			Constant.resetEditState=false;
			sendConnection(Constant.BASE_URL + "ju_info", new String[] {}, new String[] {}, USERINFO, true);
		}
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case USERINFO:
			Gson gson = new Gson();
			// Only USERINFO responses are parsed; other codes pass through the switch without
			// effect.
			info = gson.fromJson(result.toString(), TeacherInfo.class);
			setData(info);
			break;
		}
	}
	
	@Override
	protected void onFailure(String result,int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@OnClick(R.id.header_back_tv)
	public void doBack(View v) {
		finish();
	}

	@OnClick(R.id.teacher_edit)
	public void doEdit(View v) {
		Intent edit = new Intent(this,TeacherInfoEditActivity.class);
		edit.putExtra("bean", info);
		// The edit screen is started for a result under EDIT, but reloading after an edit depends
		// on Constant.resetEditState being set when this screen resumes.
		startActivityForResult(edit, EDIT);
	}
}
