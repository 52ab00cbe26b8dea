/*
 * Displays one snapshot full screen, with a top and a bottom bar that a tap on the image slides in
 * or out. The caller passes a file name, a path and a time stamp as extras. Half a second after
 * each resume, the image is read by file name from the local photo folder. Delete asks for
 * confirmation, then hands the URL-encoded path to NVTKitModel on a worker thread and returns the
 * file name as an OK result. Share passes the file name to ShareHelper only when a network is
 * available.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.utils.ShareHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EventPhotoViewerActivity extends Activity {
    private ImageView imageView;
    /**
     * Name of the photo inside the local photo folder; it is used to load, share and report the
     * deleted file.
     */
    private String fileName = null;
    /**
     * Taken from the "fpath" extra and used only, URL-encoded, for the delete call.
     */
    private String filePath = null;
    private RelativeLayout titleBar;
    private RelativeLayout bottomBar;
    /**
     * Starts true, so the first tap on the image hides both bars.
     */
    private Boolean controlsVisible = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_viewer_activity);
        System.gc();

        // The extras must hold "filename", "fpath" and "time"; a missing bundle or time string
        // fails here or at the split below.
        Bundle bundle1 = getIntent().getExtras();
        TextView tvTitleDate = (TextView) findViewById(R.id.title_txt);
        TextView tvTitle = (TextView) findViewById(R.id.title_txt_time);
        ImageButton butn = (ImageButton) findViewById(R.id.bar_left_ibtn);
        butn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.singleImage_view_bottom);
        imageView = (ImageView) findViewById(R.id.vPager);
        imageView.setOnClickListener(toggleListener);
        fileName = bundle1.getString("filename");
        filePath = bundle1.getString("fpath");
        Log.d("shen", "TutkPhoto Fpath = " + filePath);
        bundle1.getString("url");
        String time = bundle1.getString("time");
        // The time is split on a space: the first part goes to tvTitle and the first five
        // characters of the second part to tvTitleDate, so "A hh:mm:ss" shows "A" and "hh:mm". It
        // needs at least two parts and a second part of five or more characters.
        String[] data = time.split(" ");
        tvTitle.setText(data[0]);
        tvTitleDate.setText(data[1].substring(0, 5));
        Log.i("shen", "mFileName:" + fileName);

        RelativeLayout vSingleImageViewBottom = (RelativeLayout) findViewById(R.id.singleImage_view_bottom);
        LinearLayout iamgeLayout = (LinearLayout) findViewById(R.id.image_layout);
        ImageButton imageButton = (ImageButton) findViewById(R.id.singleImage_view_btn_del);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(EventPhotoViewerActivity.this, getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
                dlg.setCanceledOnTouchOutside(false);
                Window window;
                // The listener is set through a static method before show(), so it is in place
                // before any button can be pressed; cancel does nothing.
                Custom_OkCancle_Dialog.SetDialogListener(new Custom_OkCancle_Dialog.OkCancelListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOk() {

                        // The delete call runs on a new thread, and the result and finish are
                        // posted back to the UI thread with runOnUiThread.
                        new Thread(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        String url = null;
                                        try {
                                            // Every Java platform supports ISO-8859-1, so the
                                            // catch is not expected to run; if it did, url would
                                            // stay null and still be passed on.
                                            url = URLEncoder.encode(filePath, "ISO-8859-1");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        NVTKitModel.delFileFromUrl(url);

                                        // return the deleted file name to the caller
                                        EventPhotoViewerActivity.this.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Bundle bundle = new Bundle();
                                                Log.i("shen", "Bundle filename " + fileName);
                                                bundle.putString("filename", fileName);
                                                Intent intent = new Intent();
                                                intent.putExtras(bundle);
                                                setResult(RESULT_OK, intent);

                                                EventPhotoViewerActivity.this.finish();
                                                // The push-right animations replace the default
                                                // close transition, as on the error exits in
                                                // onResume.
                                                EventPhotoViewerActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                            }
                                        });
                                    }
                                }).start();
                    }
                });
                window = dlg.getWindow();
                window.setWindowAnimations(R.style.setting_dailog_animstyle); //添加动画
                dlg.show();
            }
        });

        ImageButton imageShare = (ImageButton) findViewById(R.id.singleImage_view_btn_share);
        imageShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!OTAUpGradeActivity.isNetworkAvailable(EventPhotoViewerActivity.this))
                    Toast.makeText(EventPhotoViewerActivity.this, getText(R.string.txt_no_share), Toast.LENGTH_SHORT).show();
                else {
                    ShareHelper.share(EventPhotoViewerActivity.this, "image", "share", "photo share", fileName, "image/*");
                }
            }
        });
    }

    //deley 500 ms
    @Override
    protected void onResume() {
        super.onResume();

        // The handler is created on the UI thread, so the task runs there 500 ms later. Because it
        // is posted on every resume, returning to this screen reloads and redecodes the image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the activity began closing during the delay, for example after
                // the left button was pressed.
                if (isFinishing())
                    return;
                // The image is read from the local photo folder by file name, not from filePath.
                final File photoFile = new File(Util.local_photo_path + "/" + fileName);
                if (!photoFile.exists()) {
                    Log.d("shen", Util.local_photo_path + "/" + fileName);
                    Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(EventPhotoViewerActivity.this, getString(R.string.txt_error_photo), getString(R.string.ok));
                    dlg.setCanceledOnTouchOutside(false);
                    Window window = dlg.getWindow();
                    if (window != null) {
                        window.setWindowAnimations(R.style.setting_dailog_animstyle); //添加动画
                    }
                    dlg.show();
                    // Pressing OK deletes the local path, which does nothing when it is missing,
                    // and closes the viewer with the push-right transition.
                    Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
                        @Override
                        public void onDialogButton(int which) {
                            photoFile.delete();
                            finish();
                            EventPhotoViewerActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    });
                } else {
                    Bitmap bmpDefaultPic;
                    Log.d("shen", " path =" + photoFile.getAbsolutePath());
                    // Decodes the whole file at full size; null means the file exists but could
                    // not be decoded as an image.
                    bmpDefaultPic = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    Log.d("shen", " Bitmap = " + bmpDefaultPic);
                    if (bmpDefaultPic != null)
                        imageView.setImageBitmap(bmpDefaultPic);
                    else {
                        Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(EventPhotoViewerActivity.this, getString(R.string.txt_error_photo), getString(R.string.ok));
                        dlg.setCanceledOnTouchOutside(false);
                        Window window = dlg.getWindow();
                        if (window != null) {
                            window.setWindowAnimations(R.style.setting_dailog_animstyle); //添加动画
                        }
                        dlg.show();
                        // An undecodable file is removed from the local folder before the viewer
                        // closes.
                        Custom_Ok_Dialog.registDialogListener(new Custom_Ok_Dialog.OkDialogListener() {
                            @Override
                            public void onDialogButton(int which) {
                                photoFile.delete();
                                finish();

                                EventPhotoViewerActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        });
                    }
                }
            }

        }, 500);
    }

    /**
     * As a field initializer it exists before onCreate attaches it to the image, and it reads the
     * bar fields only on clicks, after onCreate has set them.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Each branch starts a slide animation before changing the bar's visibility, then
            // flips the flag so the next tap does the opposite.
            if (!controlsVisible) {
                Animation slideUp = AnimationUtils.loadAnimation(EventPhotoViewerActivity.this, R.anim.bottombar_slide_show);
                bottomBar.startAnimation(slideUp);
                bottomBar.setVisibility(View.VISIBLE);

                Animation slideDown = AnimationUtils.loadAnimation(EventPhotoViewerActivity.this, R.anim.topbar_slide_show);
                titleBar.startAnimation(slideDown);
                titleBar.setVisibility(View.VISIBLE);
                controlsVisible = true;
            } else {
                Animation slideDown = AnimationUtils.loadAnimation(EventPhotoViewerActivity.this, R.anim.bottombar_slide_hide);
                bottomBar.startAnimation(slideDown);
                bottomBar.setVisibility(View.GONE);

                Animation slideUp = AnimationUtils.loadAnimation(EventPhotoViewerActivity.this, R.anim.topbar_slide_hide);
                titleBar.startAnimation(slideUp);
                titleBar.setVisibility(View.GONE);
                controlsVisible = false;
            }
        }
    };
}
