/*
 * A loading dialog from customdialoglayout whose frame animation, taken from the image's
 * background, runs only while the dialog is shown. setMessage changes the text beside it.
 */
package com.torrezo.edu.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrezo.edu.R;

public class CustomProgressDialog extends Dialog {
    private static final int WAIT_TIME = 40;
    private AnimationDrawable anim;
    private TextView tvMsg;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.customdialoglayout);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;

        setCanceledOnTouchOutside(false);
        ImageView image = (ImageView) findViewById(R.id.loadingImageView);
        // The cast needs the layout's image background to be an AnimationDrawable, or the
        // constructor throws ClassCastException.
        anim = (AnimationDrawable) image.getBackground();
        tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);

        this.setCancelable(true);
    }

    @Override
    public void show() {
        // Starting before super.show and stopping after super.dismiss ties the animation to
        // visibility. Dialog.cancel ends in dismiss, so the back key stops it too.
        anim.start();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        anim.stop();
    }

    public void setMessage(String strMessage) {
        tvMsg.setText(strMessage);
    }
}
