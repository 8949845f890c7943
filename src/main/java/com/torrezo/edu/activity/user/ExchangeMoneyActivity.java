/*
 * Shows the phone number, points and withdrawable cash handed in through Intent extras, and sends
 * the entered amount to the ju_withdraw endpoint. On success it recomputes both balances locally
 * from the entered amount, shows the server message in the shared dialog and closes the screen
 * when that dialog is dismissed. On failure the error appears in the same dialog and the screen
 * stays open.
 */
package com.torrezo.edu.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrezo.edu.R;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.util.ToastUtil;

import org.json.JSONObject;

public class ExchangeMoneyActivity extends NetWorkActivity {

	@ViewInject(R.id.current_phonenumber)
	private TextView phoneNumber;
	@ViewInject(R.id.current_credit)
	private TextView crEdit;
	@ViewInject(R.id.current_canexchange)
	private TextView exchangeMoney;
	@ViewInject(R.id.edit_money)
	private EditText changeMaoney;
	@ViewInject(R.id.like_tip)
	private TextView overTagText;
	@ViewInject(R.id.over_tag_layout)
	private View overTagView;
	/**
	 * Raw extras kept as strings; jifeng and cash are parsed as integers again in onSuccess for
	 * the local balance update.
	 */
	private String phone, jifeng, cash;
	private final static int REQUEST_MAIN = 0x01;
	private final static int REQUEST_EXCHANGE_MONEY = 0x02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		jifeng = intent.getStringExtra("jifeng");
		cash = intent.getStringExtra("cash");
		setContentView(R.layout.activity_exchange_money);
		dialog.setModel(0);
		dialog.setLeftBtnListener("知道啦", null);
	}

	@Override
	protected void setupData() {
		setText(true, "积分提现");
		phoneNumber.setText("手机号码：" + phone);
		crEdit.setText("当前积分：" + jifeng);
		exchangeMoney.setText("可提现金额：" + cash + "元");
	}

	@Override
	protected void onSuccess(JSONObject result, int where, boolean fromCache) {
		switch (where) {
		case REQUEST_EXCHANGE_MONEY:
			dialog.setMessage(result.optString("msg"));
			dialog.setLeftBtnListener("知道啦", null);
			String moneyStr = changeMaoney.getText().toString().trim();
			int moneyInt = Integer.parseInt(moneyStr);
			int jifengInt = Integer.parseInt(jifeng);
			int cashInt = Integer.parseInt(cash);
			// Each unit of cash costs ten points: with jifeng 500, cash 50 and an entered amount
			// of 20, the screen shows 300 points and 30 cash.
			cashInt -= moneyInt;
			jifengInt -= moneyInt * 10;
			crEdit.setText("当前积分：" + jifengInt);
			exchangeMoney.setText("可提现金额：" + cashInt + "元");
			// Dismissing the result dialog ends the screen, so the updated balances are only
			// visible while the dialog is open.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
			// Sets a shared static flag after a successful withdrawal; nothing on this screen
			// reads it.
			Constant.resetData=true;
			break;
		}
	}

	@Override
	protected void onFailure(String result, int where) {
		switch (where) {
		case REQUEST_MAIN:
			ToastUtil.show(mContext, result);
			break;
		case REQUEST_EXCHANGE_MONEY:
			dialog.setMessage(result);
			dialog.setLeftBtnListener("知道啦", null);
			dialog.show();
			break;
		}
	}

	@OnClick(R.id.navigation_back)
	public void doBack(View view) {
		finish();
	}

	@OnClick(R.id.do_next)
	public void doNext(View view) {
		String exchangeMoney = changeMaoney.getText().toString().trim();
		
		// Only emptiness is checked here; the entered text goes to the server unchanged under the
		// key jf.
		if (TextUtils.isEmpty(exchangeMoney)) {
			dialog.setMessage("请输入兑换金额");
			dialog.setLeftBtnListener("知道啦", null);
			dialog.show();
		} else {
			sendConnection(Constant.BASE_URL + "ju_withdraw",
					new String[] { "jf" }, new String[] { exchangeMoney },
					REQUEST_EXCHANGE_MONEY, true);
		}
	}
}
