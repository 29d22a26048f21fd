/*
 * Builds a full-width Android dialog anchored to the bottom of the screen, with a menu inflated
 * from a layout. BottomDialog only forwards configuration, listener and show/dismiss calls to a
 * private CustomDialog, which builds the view tree and window settings in its constructor. Each of
 * the four menu buttons reports its view id to the listener. The dialog dismisses itself only when
 * the listener returns true.
 */
package com.galdanex.baichuan.bottomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdanex.fanli.R;
import com.galdanex.fanli.share.sdk.ShareBottomDialog;

public class BottomDialog {
    /**
     * Created once in the constructor and never replaced, so every call below acts on the same
     * dialog instance.
     */
    private CustomDialog customDialog;

    public BottomDialog(Activity context) {
        this.customDialog = new CustomDialog(context);
    }

    public void cancelable(boolean cancelable) {
        customDialog.setCancelable(cancelable);
    }

    public void canceledOnTouchOutside(boolean cancelable) {
        customDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnItemSelectedListener(ShareBottomDialog.OnItemSelectedListener listener) {
        customDialog.setOnItemSelectedListener(listener);
    }

    public void show() {
        customDialog.show();
    }

    public void dismiss() {
        customDialog.dismiss();
    }

    /**
     * The dialog is also the click handler for every menu button, so all four buttons share one
     * onClick path.
     */
    private class CustomDialog extends Dialog implements View.OnClickListener {
        private final String TAG = CustomDialog.class.getName();
        private ShareBottomDialog.OnItemSelectedListener onItemSelectedListener;
        private LinearLayout container;


        public CustomDialog(Activity context) {
            super(context);
            {
                ImageLoader imageLoader = ImageLoader.getInstance();

                imageLoader.loadImage("http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460", new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }
            // One MATCH_PARENT by WRAP_CONTENT params object is shared by the container and by
            // setContentView, so the content spans the width but is only as tall as the menu.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container = new LinearLayout(getContext());
            {//main config
                container.setLayoutParams(params);
                container.setBackgroundColor(Color.TRANSPARENT);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setPadding(0, 8, 0, 8);
            }

            View menuView = null;
            {//menu view
                LayoutInflater factory = context.getLayoutInflater();
                // The view is inflated with the container as parent but attachToRoot false, so the
                // layout's root params resolve against a LinearLayout while the view is added
                // explicitly below.
                menuView = factory.inflate(R.layout.baichuan_page_bottom_dialog, container, false);
                menuView.findViewById(R.id.baichuan_bottom_dialog_taobao_app).setOnClickListener(this);
                menuView.findViewById(R.id.baichuan_bottom_dialog_packaged_goods).setOnClickListener(this);
                menuView.findViewById(R.id.baichuan_bottom_dialog_copy_url).setOnClickListener(this);
                // Every button registers this dialog as its listener, so onClick tells them apart
                // only by view id.
                menuView.findViewById(R.id.baichuan_bottom_dialog_cancel).setOnClickListener(this);
            }

            container.addView(menuView);

            // The ScrollView wrapper keeps the menu reachable when it is taller than the screen.
            ScrollView scrollView = new ScrollView(getContext());

            scrollView.addView(container);

            // This must come before setContentView, because Android rejects window feature
            // requests once content has been set.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(scrollView, params);
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);
            // Bottom gravity, a transparent background and a MATCH_PARENT window width together
            // make the dialog a full-width sheet along the screen's bottom edge.
            this.getWindow().setGravity(Gravity.BOTTOM);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        }

        public void cancelable(boolean b) {
            this.setCancelable(b);
        }

        public void canceledOnTouchOutside(boolean b) {
            this.setCanceledOnTouchOutside(b);
        }

        @Override
        public void onClick(View view) {
            // The short-circuit keeps a null listener from being called. The dialog dismisses only
            // on a true result; for example, false for an unknown id leaves it showing.
            if (onItemSelectedListener != null && onItemSelectedListener.onItemSelected(view.getId())) {
                this.dismiss();
            }
        }

        public void setOnItemSelectedListener(ShareBottomDialog.OnItemSelectedListener listener) {
            this.onItemSelectedListener = listener;
        }

    }

    public interface OnItemSelectedListener {
        boolean onItemSelected(int resId);
    }
}
