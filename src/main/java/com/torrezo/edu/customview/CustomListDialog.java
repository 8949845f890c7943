/*
 * A centred dialog, as wide as the screen, built from listdialog_layout, with a title, a public
 * ListView and up to two bottom buttons. setModel picks which buttons and the divider between them
 * are visible. setLeftBtnListener and setRightBtnListener set a button's text and an optional
 * callback, which runs before the dialog dismisses itself. holdDismiss shows the dialog and lets
 * an inner CountDownTimer dismiss it after the given number of seconds.
 */
package com.torrezo.edu.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrezo.edu.R;

import java.io.Serializable;

/**
 * @Description 自定义的ListDialog:在左右两边都有按钮的对话框
 */
public class CustomListDialog extends Dialog {


    /**
     * 左边点击
     */
    public static final int LEFT = 0;
    /**
     * 右边点击
     */
    public static final int RIGHT = 1;

    /**
     * 两边都有
     */
    public static final int BOTH = 2;

    /**
     * 两边都没有
     */
    public static final int NONE = 3;
    /**
     * 左边按钮
     */
    private Button cancle;
    /**
     * 右边按钮
     */
    private Button okBtn;
    /**
     * 按键的中间竖线
     */
    private View vLine;
    /**
     * 列表
     */
    public ListView list;
    private LinearLayout btnLayout;
    private TextView listtitle;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CustomListDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        // The content view must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.listdialog_layout);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        list = (ListView) findViewById(R.id.listview);
        vLine = findViewById(R.id.vline);
        okBtn = (Button) findViewById(R.id.listok);
        cancle = (Button) findViewById(R.id.listcancle);
        btnLayout = (LinearLayout) findViewById(R.id.listdialog_btn_layout);
        listtitle = (TextView) findViewById(R.id.listtitle);

        // Gives the left button a default text and a click handler that only dismisses. The right
        // button has no click handler until setRightBtnListener is called.
        setLeftBtnListener("确定", null);

    }

    /**
     * 设置模式
     *
     * @param style 模式
     */
    public void setModel(int style) {
        // An unknown style hits default and leaves visibility unchanged. The divider shows only in
        // BOTH, and NONE hides the whole button row.
        switch (style) {
            case LEFT:
                okBtn.setVisibility(View.GONE);
                cancle.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                break;
            case RIGHT:
                cancle.setVisibility(View.GONE);
                okBtn.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                break;
            case BOTH:
                cancle.setVisibility(View.VISIBLE);
                okBtn.setVisibility(View.VISIBLE);
                vLine.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);
                break;
            case NONE:
                cancle.setVisibility(View.GONE);
                okBtn.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 到时隐藏
     * <p>
     * 停留时间
     */
    private class HoldTimer extends CountDownTimer implements Serializable {
        private static final long serialVersionUID = 1L;

        public HoldTimer(int second) {
            // Multiplying by 1000L keeps the math in long, so a large second count cannot overflow
            // int. For example, 3 gives a 3000 ms countdown ticking every 1000 ms.
            super(second * 1000L, 1000L);
        }

        @Override
        public void onFinish() {
            // Inside the timer, cancel() binds to CountDownTimer.cancel, not Dialog.cancel.
            // dismiss() is not a timer method, so it reaches the enclosing dialog.
            cancel();
            dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * 设置标题
     * <p>
     * 标题
     */
    public void setTitle(String title) {
        // Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence). It
        // writes the layout's title TextView instead of the window title.
        listtitle.setText(title);
    }

    /**
     * 设置左边按键文字
     * <p>
     * 左边按键文字
     */
    public void setLeftBtnListener(String leftBtnStr,
                                   final DialogListener listener) {
        cancle.setText(leftBtnStr);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The listener may be null. The dialog is dismissed after the callback either way,
                // and calling this again replaces the earlier handler.
                if (listener != null)
                    listener.doClickButton(cancle, CustomListDialog.this);
                dismiss();
            }
        });
    }

    /**
     * 设置右边按键文字
     * <p>
     * 右边按键文字
     */
    public void setRightBtnListener(String rightBtnStr,
                                    final DialogListener listener) {
        okBtn.setText(rightBtnStr);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same pattern as the left button: an optional callback, then dismiss.
                if (listener != null)
                    listener.doClickButton(okBtn, CustomListDialog.this);

                dismiss();
            }
        });
    }

    /**
     * 设置左边按键颜色
     * <p>
     * 按键颜色
     */
    public void setLeftBtnColor(int color) {
        cancle.setTextColor(color);
    }

    /**
     * 设置右边按键颜色
     * <p>
     * 按键颜色
     */
    public void setRightBtnColor(int color) {
        okBtn.setTextColor(color);
    }

    /**
     * 按键监听
     */
    public interface DialogListener {
        void doClickButton(Button button, CustomListDialog dialog);
    }

    /**
     * 停留多长时间后消失
     * <p>
     * 秒
     */
    public void holdDismiss(int second) {
        // The dialog is shown before the countdown starts, so the hold time is measured from
        // display.
        show();
        CustomListDialog.HoldTimer timer = new CustomListDialog.HoldTimer(second);
        timer.start();
    }
}
