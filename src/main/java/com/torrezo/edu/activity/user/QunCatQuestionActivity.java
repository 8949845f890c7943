/*
 * Composes a question for one of the user's groups, with an optional photo, and posts it. onCreate
 * requests the user's groups and loads them into a dropdown popup; choosing one, or a match for
 * the QunCatId extra, sets qid. A photo comes from the camera or a gallery pick and is passed
 * through the system cropper into an upload file. It is then loaded with ImageLoader and saved to
 * a cache file whose path goes into filePath. doSubmit checks that a group and text are present,
 * and sendPicture posts them with the scaled photo, if any.
 */
package com.torrezo.edu.activity.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torrezo.edu.R;
import com.torrezo.edu.adapter.QuncatFilterAdapter;
import com.torrezo.edu.base.NetWorkActivity;
import com.torrezo.edu.config.Constant;
import com.torrezo.edu.customview.CustomDialog;
import com.torrezo.edu.entity.user.Qun;
import com.torrezo.edu.entity.user.QunCatMain;
import com.torrezo.edu.jsonparse.UserJsonParse;
import com.torrezo.edu.util.BitmapHelp;
import com.torrezo.edu.util.BitmapUtil;
import com.torrezo.edu.util.ImageUtils;
import com.torrezo.edu.util.ToastUtil;
import com.torrezo.edu.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QunCatQuestionActivity extends NetWorkActivity implements View.OnClickListener {
    @ViewInject(R.id.quncatListView)
    ListView qunListView;
    @ViewInject(R.id.ask_title)
    private LinearLayout ask_title_layout;
    @ViewInject(R.id.ask_question)
    private EditText askquestion;
    @ViewInject(R.id.tweet_pub_clearwords)
    private LinearLayout mClearwords;
    @ViewInject(R.id.tweet_pub_numberwords)
    private TextView mNumberwords;
    @ViewInject(R.id.question_quncat)
    private TextView question_quncat;
    @ViewInject(R.id.quncat_question_photo)
    private ImageView quetion_photo;
    @ViewInject(R.id.like_tip)
    private TextView overTagText;
    @ViewInject(R.id.album_layout)
    LinearLayout albumLayout;

    private static final int TEXT_LENGTH = 0;
    private CustomDialog dialog;

    private InputMethodManager imm;
    /**
     * Request codes for the question post and the group list, returned as where in onSuccess.
     */
    private static final int RESPONSE_QUNCAT_QUESTION = 1;
    private static final int RESPONSE_QUNCAT_MAIN = 2;

    private QuncatFilterAdapter mAdapter;

    private PopupWindow mPopupQuncat;
    private LinearLayout quncatlistViewLayout;
    private QunCatMain mQunCatMain;
    private List<Qun> mQuns;
    private UserJsonParse parse;

    private PopupWindow mPopView;
    /**
     * REQUEST_OPEN_ALBUM is the code the cropper's result returns under, REQUEST_OPEN_ALBUM_KITKAT
     * the one for a gallery pick, and REQUEST_OPEN_PHOTO the one for a camera shot.
     */
    private static final int REQUEST_OPEN_ALBUM = 10000;
    private static final int REQUEST_OPEN_ALBUM_KITKAT = 10001;
    private static final int REQUEST_OPEN_PHOTO = 10002;
    private String cachePath;
    /**
     * Path of the saved photo to upload; empty while there is none, and reset to empty after a
     * successful post.
     */
    private String filePath = "";
    private File picFile;
    private Uri photoUri;

    /**
     * Id of the chosen group, -1 while none is chosen; doSubmit refuses to post at -1.
     */
    private Integer qid = -1;
    /**
     * Group id from the QunCatId extra, used to preselect that group once the list arrives; -1
     * means no preselection.
     */
    private int mIntentQcId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quncat_question);
        dialog = new CustomDialog(this);
        dialog.setModel(0);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Builds the photo menu and captures the window attributes that doAlbum and hidePopwindow
        // change.
        intitPop();

        quncatlistViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.filter_quncat_list, null);
        // Injects this activity's annotated fields from the popup layout as well, so views that
        // live there, such as qunListView, are bound before setAdapter below.
        ViewUtils.inject(this, quncatlistViewLayout);

        mQuns = new ArrayList<Qun>();
        mAdapter = new QuncatFilterAdapter(mContext, mQuns);
        qunListView.setAdapter(mAdapter);
        // The reply fills mAdapter; until it arrives, a title tap finds no groups.
        onRequestMyQunCat(RESPONSE_QUNCAT_MAIN);

        ask_title_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A tap toggles the group popup when groups are loaded, and otherwise only says
                // there are none.
                if (mAdapter.getCount() > 0) {
                    showSelectPop(ask_title_layout);
                }

                if (mAdapter.getCount() == 0) {
                    ToastUtil.show(QunCatQuestionActivity.this, "您还没有添加的圈子");
                }
            }
        });

        qunListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
                // Picking a group stores its id for the post and shows its name, then closes the
                // popup.
                Qun mQun = mAdapter.getItem(position);
                if (mQun != null) {
                    qid = mQun.getQid();
                    question_quncat.setText(mQun.getName());
                }

                if (mPopupQuncat != null && mPopupQuncat.isShowing()) {
                    mPopupQuncat.dismiss();
                }

            }

        });

        // The extra is read after the group request is sent; it is consulted in onSuccess when the
        // group list reply is handled.
        if (getIntent().getExtras() != null) {
            mIntentQcId = getIntent().getExtras().getInt("QunCatId", -1);
        }
    }

    @Override
    protected void setupData() {
        setText(true, "我要提问");
        parse = new UserJsonParse();
        askquestion.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the character count of the whole text after each change, spaces included.
                mNumberwords.setText(s.length() + "");
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        askquestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.showSoftInput(askquestion, 0);
            }
        });

        mClearwords.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The confirm dialog appears only when the text has something besides whitespace;
                // a blank field is left as is.
                final String question = askquestion.getText().toString().trim();
                if (!TextUtils.isEmpty(question)) {
                    dialog.setModel(2);
                    dialog.setMessage("您确定要清除描述？");
                    dialog.setLeftBtnListener("确定", new CustomDialog.DialogListener() {
                        @Override
                        public void doClickButton(Button btn, CustomDialog dialog) {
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
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
        switch (where) {
            case RESPONSE_QUNCAT_QUESTION:
                // Shows the server's success message when there is one. It then empties the text,
                // hides the preview, brings back the album button and clears filePath, so the next
                // post carries no photo until a new one is taken. qid is kept, so the group stays
                // chosen.
                String msg = parse.getRespSuccMess(result);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.show(this, msg);
                }
                askquestion.setText("");
                quetion_photo.setVisibility(View.GONE);
                albumLayout.setVisibility(View.VISIBLE);
                filePath = "";
                break;
            case RESPONSE_QUNCAT_MAIN:
                mQunCatMain = parse.getQunCatMain(result);
                if (mQunCatMain != null) {
                    // With no groups, only a toast is shown and the adapter stays empty, so a
                    // later title tap says there are no groups.
                    if (mQunCatMain.getMy() == null || mQunCatMain.getMy().size() == 0) {
                        ToastUtil.show(this, "您还没有添加圈子！");
                        return;
                    }

                    mAdapter.cleanAddAll(mQunCatMain.getMy());

                    // Preselects the group named by the QunCatId extra when it is in the list;
                    // e.g. extra 7 and groups with ids 3 and 7 choose the second. With no match,
                    // nothing is chosen and qid stays as it was.
                    if (mIntentQcId != -1) {
                        for (Qun mQun : mQunCatMain.getMy()) {
                            if (mQun.getQid() == mIntentQcId) {
                                qid = mQun.getQid();
                                question_quncat.setText(mQun.getName());
                                return;
                            }
                        }
                    }

                }
                break;
        }
    }

    @Override
    protected void onFailure(String result, int where) {
        ToastUtil.show(mContext, result);
    }

    @OnClick(R.id.back_image)
    public void doBack(View view) {
        this.finish();
    }

    @OnClick(R.id.open_album_layout)
    public void doAlbum(View view) {
        System.out.println("点击");
        // Dims the window to half opacity while the photo menu shows. Full opacity is restored
        // when the menu is dismissed, however that happens.
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        if (mPopView != null) {
            mPopView.showAtLocation((View) findViewById(R.id.bottom_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private View.OnKeyListener hidePopListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back on the popup's root closes it; returning false lets the key event go on to
            // other handlers.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                hidePopwindow();
            }
            return false;
        }
    };

    private View.OnTouchListener hideTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch on this part of the menu closes it; false leaves the touch unconsumed.
            hidePopwindow();
            return false;
        }
    };

    private void hidePopwindow() {
        // Does nothing when the menu is not showing; otherwise it dismisses the menu and resets
        // the alpha itself as well.
        if (mPopView != null && mPopView.isShowing()) {
            mPopView.dismiss();
            layoutParams.alpha = 1.0f;
            getWindow().setAttributes(layoutParams);
        }
    }

    private WindowManager.LayoutParams layoutParams;

    private void intitPop() {
        // Keeps the window's own attributes object; doAlbum and hidePopwindow change its alpha and
        // set it back on the window.
        layoutParams = getWindow().getAttributes();

        // Cache directory under which upHeadPic saves the picked photo.
        cachePath = BitmapHelp.getCachePath("yzzx_image", this);
        View viewShare = LayoutInflater.from(this).inflate(R.layout.change_head_photo, null);
        mPopView = new PopupWindow(viewShare, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);
        mPopView.update();
        mPopView.setOutsideTouchable(true);
        // Focusable, so the menu takes key events, back included, and with outside touch enabled a
        // tap elsewhere closes it.
        mPopView.setFocusable(true);
        // Covers dismissals that bypass hidePopwindow, such as outside touches.
        mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                layoutParams.alpha = 1.0f;
                getWindow().setAttributes(layoutParams);
            }
        });
        viewShare.findViewById(R.id.open_album).setOnClickListener(this);
        viewShare.findViewById(R.id.open_photo).setOnClickListener(this);
        viewShare.findViewById(R.id.cancle_button).setOnClickListener(this);
        viewShare.findViewById(R.id.relativeLayout_pop).setOnKeyListener(hidePopListener);
        viewShare.findViewById(R.id.lineare_layout).setOnTouchListener(hideTouchListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both sources need external storage, where the upload file lives; without it only a
            // toast is shown.
            case R.id.open_photo:

                hidePopwindow();
                if (Utils.isSDCard()) {
                    doTakePhoto();
                } else {
                    ToastUtil.show(mContext, "SD卡不存在");
                }
                break;
            case R.id.open_album:
                hidePopwindow();

                if (Utils.isSDCard()) {
                    // Gallery picks come back under REQUEST_OPEN_ALBUM_KITKAT and are then
                    // cropped.
                    showFileChooser(REQUEST_OPEN_ALBUM_KITKAT);
                } else {
                    ToastUtil.show(mContext, "SD卡不存在");
                }
                break;
            case R.id.cancle_button:
                hidePopwindow();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Cropper result: photoUri now names the upload file the cropper wrote. The image
            // loads asynchronously; once loaded it replaces the album button as a preview and is
            // saved to the cache by upHeadPic, which sets filePath. Errors are only logged.
            case REQUEST_OPEN_ALBUM:

                try {
                    if (RESULT_OK == resultCode && photoUri != null) {
                        ImageLoader.getInstance().loadImage(photoUri.toString(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                quetion_photo.setVisibility(View.VISIBLE);
                                quetion_photo.setImageBitmap(loadedImage);
                                albumLayout.setVisibility(View.GONE);
                                upHeadPic(loadedImage);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_OPEN_ALBUM_KITKAT:

                // Gallery pick: the chosen uri is passed to the cropper as its input only. The
                // cropper writes its output to the app's own upload file.
                if (resultCode == RESULT_OK && data != null) {
                    photoUri = null;
                    photoUri = data.getData();

                    if (photoUri != null) {
                        cropImageUriByTakePhoto(photoUri);
                    }
                }
                break;
            case REQUEST_OPEN_PHOTO:

                // The camera wrote to the upload file named by photoUri, which is now the
                // cropper's input; the cropped result comes back under REQUEST_OPEN_ALBUM.
                if (RESULT_OK == resultCode) {
                    try {
                        cropImageUriByTakePhoto(photoUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    /**
     * With return-data false and EXTRA_OUTPUT set to the upload file that doTakePhoto uses, the
     * cropper writes there and never over a picked image; photoUri then names that file. It
     * returns no bitmap in the intent. The result arrives under REQUEST_OPEN_ALBUM.
     */
    private void cropImageUriByTakePhoto(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The parameter is the crop input; this.photoUri, which it shadows, is set to the output
        // below.
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        File uploadFile = new File(Environment.getExternalStorageDirectory(), "/upload/user_nick.jpeg");
        // Creates the upload directory if it is missing, so the cropper has somewhere to write.
        uploadFile.getParentFile().mkdirs();
        this.photoUri = Uri.fromFile(uploadFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_OPEN_ALBUM);
    }

    /**
     * Creates the upload directory and an empty upload file if needed, then asks the camera to
     * write its full-size shot there through EXTRA_OUTPUT. The shot returns under
     * REQUEST_OPEN_PHOTO. With no camera app or an I/O error, the exception is only logged and
     * nothing else happens.
     */
    protected void doTakePhoto() {
        try {

            File uploadFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (!uploadFileDir.exists()) {
                uploadFileDir.mkdirs();
            }

            // Same name as the cropper's output file, so the camera shot and the cropped image
            // share one file.
            picFile = new File(uploadFileDir, "user_nick" + ".jpeg");
            if (!picFile.exists()) {
                picFile.createNewFile();
            }
            photoUri = Uri.fromFile(picFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, REQUEST_OPEN_PHOTO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    private void showFileChooser(int file_code) {

        // Asks for any openable image content; the pick returns under file_code, and with no app
        // to handle it a toast is shown.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), file_code);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    private void upHeadPic(Bitmap ed_Bitmap) {
        // Each saved photo gets a name from Utils.getPicName inside the cache directory, and
        // filePath points to it for sendPicture.
        String headPicName = Utils.getPicName();
        filePath = BitmapHelp.getCachePath(cachePath, this) + "/" + headPicName;
        BitmapUtil.saveBitmap(ed_Bitmap, filePath);
    }

    public void onRequestMyQunCat(int reqtype) {
        // Fetches the user's groups with no parameters; the reply, tagged with reqtype, fills the
        // popup list.
        sendConnection(HttpRequest.HttpMethod.GET, Constant.BASE_URL + "jqun_main", new String[] {}, new String[] {},
                reqtype, true);
    }

    @OnClick(R.id.me_question_submit)
    public void doSubmit(View v) {
        final String question = askquestion.getText().toString().trim();
        // The group is checked before the text, so with neither set only the group message shows.
        // Text is trimmed, so e.g. "   " counts as empty.
        if (qid == -1) {
            dialog.setMessage("您还没有选择圈子！");
            dialog.setLeftBtnListener("知道啦", null);
            dialog.show();
        } else if (TextUtils.isEmpty(question)) {
            dialog.setMessage("您还没有输入问题！");
            dialog.setLeftBtnListener("知道啦", null);
            dialog.show();
        } else {
            sendPicture(filePath, question);
        }

    }

    /**
     * 上传问题
     */
    private void sendPicture(String picUri, String question) {
        // newFile stays empty unless the saved photo exists, in which case it becomes the path
        // ImageUtils.getScaledImage returns; a file part is added only when that path is
        // non-empty.
        String newFile = "";

        File file = new File(picUri);

        if (file.exists()) {
            newFile = ImageUtils.getScaledImage(QunCatQuestionActivity.this, picUri);
        }
        LogUtils.i("图片发送：" + newFile);
        // qid and content go in the POST body set on the base activity; sendConnection itself gets
        // empty query arrays.
        setBodyParams(new String[] { "qid", "content" }, new String[] { String.valueOf(qid), question });
        if (!TextUtils.isEmpty(newFile)) {
            setBodyParams(new String[] { "file" }, new File[] { new File(newFile) });
        }
        sendConnection(HttpRequest.HttpMethod.POST, Constant.BASE_URL + "jqq_ask", new String[] {}, new String[] {},
                RESPONSE_QUNCAT_QUESTION, true);
    }

    private void showSelectPop(View attachView) {
        // A second tap while the popup shows closes it; otherwise a new popup is built each time,
        // reusing the same inflated list view.
        if (mPopupQuncat != null && mPopupQuncat.isShowing()) {
            mPopupQuncat.dismiss();
            return;
        } else {
            mPopupQuncat = new PopupWindow(quncatlistViewLayout, WindowManager.LayoutParams.MATCH_PARENT,
                    Constant.screenH * 1 / 3, true);
            // An empty background drawable is set so outside touches can dismiss the popup, which
            // older PopupWindow versions require.
            mPopupQuncat.setBackgroundDrawable(new BitmapDrawable());
            mPopupQuncat.setTouchable(true);
            mPopupQuncat.setFocusable(true);
            mPopupQuncat.setOutsideTouchable(true);
            mPopupQuncat.showAsDropDown(attachView, 0, 0);

        }
    }
}
