/*
 * Dialog with a message and one or two buttons, full width and centred; callers set the model, the
 * message and the button handlers, then call show. Both buttons go through bind, which dismisses
 * before calling the listener, so a listener that reconfigures or reshows the dialog runs after it
 * has closed.
 */
package com.torrezo.edu.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torrezo.edu.R;

/**
 * 自定义提示框:一条消息,左边(cancle)和右边(ok)两个按键
 */
public class CustomDialog extends Dialog {

	private TextView message;
	private Button cancle;
	private Button okBtn;
	private View vLine;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dialog_layout);
		Window window = getWindow();
		// Gravity and the MATCH_PARENT width are applied to the window after setContentView, so
		// the layout spans the screen width.
		window.getAttributes().gravity = Gravity.CENTER;
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		message = (TextView) findViewById(R.id.context);
		cancle = (Button) findViewById(R.id.cancle);
		okBtn = (Button) findViewById(R.id.ok);
		vLine = findViewById(R.id.vline);
	}

	/**
	 * 设置模式: 0 只显示左边按键, 2 两边都有
	 */
	public void setModel(int style) {
		// Any style other than 2 hides the right button and its divider; the left button is never
		// hidden here.
		int right = style == 2 ? View.VISIBLE : View.GONE;
		okBtn.setVisibility(right);
		vLine.setVisibility(right);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	/**
	 * 左边按键:点击后关闭对话框,再回调(listener 可为 null)
	 */
	public void setLeftBtnListener(String text, DialogListener listener) {
		bind(cancle, text, listener);
	}

	/**
	 * 右边按键:点击后关闭对话框,再回调(listener 可为 null)
	 */
	public void setRightBtnListener(String text, DialogListener listener) {
		bind(okBtn, text, listener);
	}

	private void bind(final Button btn, String text, final DialogListener listener) {
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss runs first, even when listener is null, so every button click closes the
				// dialog.
				dismiss();
				if (listener != null)
					listener.doClickButton(btn, CustomDialog.this);
			}
		});
	}

	/**
	 * 按键监听
	 */
	public interface DialogListener {
		void doClickButton(Button btn, CustomDialog dialog);
	}
}
