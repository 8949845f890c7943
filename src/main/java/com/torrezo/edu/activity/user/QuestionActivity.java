/*
 * Shows an online question-and-answer screen. setupData sends one request to the jo_question
 * endpoint. onSuccess decodes the JSON with Gson into a QuestionEntity, writes its period and time
 * as coloured HTML into the header text, and loads its teacher items into the grid. Tapping a cell
 * opens an external chat app through a URI, and onFailure only shows a failure tip.
 */
package com.torrezo.edu.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.QuestionAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.entity.user.QuestionEntity;
import com.torrezo.edu.entity.user.QuestionTeaEntity;

import java.util.List;

import org.json.JSONObject;

public class QuestionActivity extends NetWorkActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.question_text)
	private TextView quetionText;
	
	@ViewInject(R.id.question_gv)
	private GridView gv;
	
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	
	private QuestionAdapter adapter;
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
	}
	
	@Override
	protected void setupData() {
		gson = new Gson();
		setText(true, "在线答疑");
		// The adapter starts with no list. Grid cells appear only after onSuccess hands it the
		// response items.
		adapter = new QuestionAdapter(this, null);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// Both parameter arrays are empty, so the request carries only the endpoint path.
		sendConnection(Constant.BASE_URL + "jo_question", new String[]{}, new String[]{}, true);
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		// The request tag and the cache flag are ignored, because this screen sends just one kind
		// of request.
		QuestionEntity bean = gson.fromJson(result.toString(), QuestionEntity.class);
		// Html.fromHtml below turns these font, b and br tags into styled spans. The second colour
		// marks the line about leaving a message as separate from the time header.
		String str =  "<font color = '#7b4185'><b>答疑时间：</b></font>"
				+ "<font color = '#7b4185'>" + bean.getPeriod() + "</font>"
				+ "<font color = '#7b4185'><b>" + bean.getTime() + "</b></font>"
				+"<font color = '#555555'><br/>非答疑时间可以给讲师留言</font>";
		Spanned sp = Html.fromHtml(str);
		quetionText.setText(sp);
		
		List<QuestionTeaEntity> list = bean.getItems();
		adapter.cleanAddAll(list);
	}

	@Override
	protected void onFailure(String result, int where) {
		overTagText.setText("数据加载失败，请稍后重试!");
	}
	
	@OnClick(R.id.titleReturn)
	public void doBack(View view){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionTeaEntity bean = (QuestionTeaEntity)parent.getAdapter().getItem(position);
		// startActivity throws when no installed app handles the chat URI. The catch turns that
		// into a one-button dialog instead of a crash.
		try {
			// The tapped item's getQq value goes into the uin parameter of the chat URI.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + bean.getQq()+ "&version=1";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			dialog.setModel(0);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.setMessage("您的设备没有安装有效的QQ聊天软件");
			dialog.show();
		}
	}
}
