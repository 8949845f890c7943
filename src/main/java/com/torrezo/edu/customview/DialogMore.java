/*
 * An AlertDialog whose content is built in code on creation: two tappable text rows, "男" and "女",
 * with a one-pixel line between them, in a panel two thirds of the screen wide. Tapping a row
 * passes the clicked view to the registered OnDialogInvokedListener, which can tell the rows apart
 * by R.id.man and R.id.woman, and then dismisses the dialog. isOntop is a flag that the dialog
 * only stores and returns.
 */
package com.torrezo.edu.customview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrezo.edu.R;
import com.torrezo.edu.config.Constant;

public class DialogMore extends AlertDialog implements View.OnClickListener {

    private Context context;
    private boolean isOntop;
    private OnDialogInvokedListener dialogInvokedListener;
    private TextView man;
    private TextView woman;

    public DialogMore(Context context) {
        super(context);
        this.context = context;
    }

    public DialogMore(Context context, int theme, boolean isPraiseType) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show, once the window exists. Content set here replaces the
        // AlertDialog's own layout.
        create_2();
        setCanceledOnTouchOutside(true);
    }

    /**
     * 主要对话框
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void create_2() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With a width of 1080 px this gives 720 px. If screenW is still 0, the width becomes 0.
        lp.width = (2 * Constant.screenW) / 3;
        getWindow().setAttributes(lp);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundResource(R.drawable.bg_dialog_white);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        man = new TextView(context);
        man.setId(R.id.man);
        man.setOnClickListener(this);
        // Row height is a twelfth of the screen height, e.g. 1920 px gives 160
        // px. The padding is in raw pixels.
        man.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constant.screenH / 12));
        man.setPadding(16, 0, 0, 0);
        man.setTextColor(context.getResources().getColor(R.color.font_color));
        man.setTextSize(18);
        man.setText("男");
        man.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(man);

        linearLayout.addView(createLine());

        woman = new TextView(context);
        woman.setId(R.id.woman);
        woman.setOnClickListener(this);
        // Same sizing as the first row, so both rows are equally tall.
        woman.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constant.screenH / 12));
        woman.setPadding(16, 0, 0, 0);
        woman.setTextColor(context.getResources().getColor(R.color.font_color));
        woman.setTextSize(18);
        woman.setText("女");
        woman.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(woman);

    }

    private ImageView createLine() {
        ImageView line = new ImageView(context);
        // A one-pixel-high divider stretched across the panel.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundResource(R.drawable.bg_line_horizontal);

        return line;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // A listener must be set before any tap, or this throws NullPointerException. The dialog
        // closes after the callback returns.
        dialogInvokedListener.onDialogInvoked(v);
        dismiss();
    }

    public boolean isOntop() {
        return isOntop;
    }

    public void setOntop(boolean isOntop) {
        this.isOntop = isOntop;
    }

    public void setDialogInvokedListener(OnDialogInvokedListener onDialogInvokedListener) {
        this.dialogInvokedListener = onDialogInvokedListener;
    }

    public interface OnDialogInvokedListener {
        public void onDialogInvoked(View v);
    }
}
