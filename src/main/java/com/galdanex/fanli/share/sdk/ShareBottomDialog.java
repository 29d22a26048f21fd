/*
 * Builds a bottom-sheet dialog from the share_dialog layout and reports which item was tapped to a
 * single listener. The outer class forwards its cancel settings, listener, show and dismiss to one
 * inner dialog that is built in full by its constructor. Every item, including cancel, goes
 * through the same click handler, and the dialog closes only when the listener returns true.
 * Construction also starts a background Glide image load.
 */
package com.galdanex.fanli.share.sdk;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdanex.fanli.R;

import org.apache.weex.WXEnvironment;

/**
 *
 * BottomDialog
 */

public class ShareBottomDialog {
    /**
     * Created once in the constructor and never replaced, so every method below acts on the same
     * dialog window.
     */
    private CustomDialog customDialog;


    /**
     * Building the dialog inflates the layout and sets up the window straight away, so creating an
     * instance does work even if it is never shown.
     */
    public ShareBottomDialog(Activity ctx) {
        customDialog = new CustomDialog(ctx);
    }

    public void cancelable(boolean cancel) {
        customDialog.setCancelable(cancel);
    }

    public void canceledOnTouchOutside(boolean cancel) {
        customDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Taps made before a listener is set do nothing, and the dialog stays open.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        customDialog.setOnItemSelectedListener(onItemSelectedListener);
    }

    public void show() {
        customDialog.show();
    }

    public void dismiss() {
        customDialog.dismiss();
    }


    /**
     * The id is the view id of the tapped item, such as R.id.share_dialog_qq. Returning true
     * dismisses the dialog and false keeps it open.
     */
    public interface OnItemSelectedListener {
        boolean onItemSelected(int id);
    }

    private class CustomDialog extends Dialog implements View.OnClickListener {
        private final String TAG = CustomDialog.class.getName();
        /**
         * Vertical white container that holds the inflated item view. It is wrapped in a
         * ScrollView so a tall item list can scroll.
         */
        private LinearLayout mLayout;
        private OnItemSelectedListener onItemSelectedListener;


        /**
         * The image request uses the application context, so it is not tied to this activity. Both
         * callbacks return false, so Glide handles the result as usual. The future returned by
         * submit() is not kept.
         */
        public CustomDialog(Activity ctx) {
            super(ctx);
            // Preload the default share image
            Glide.with(WXEnvironment.getApplication())
                    .asBitmap()
                    .load("http://t1.qpic.cn/mblogpic/d16d658d354e85f3f4b8/460")
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).submit();
            // The same params give the container and the dialog content full width and content
            // height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mLayout = new LinearLayout(getContext());
            mLayout.setLayoutParams(params);
            mLayout.setBackgroundColor(Color.WHITE);
            mLayout.setOrientation(LinearLayout.VERTICAL);
            // Padding is given in raw pixels, not dp.
            mLayout.setPadding(0, 8, 0, 8);

            LayoutInflater inflater = ctx.getLayoutInflater();
            // Inflating against mLayout with attachToRoot false resolves the XML layout params for
            // a LinearLayout parent. The view is then added explicitly below.
            View view = inflater.inflate(R.layout.share_dialog, mLayout, false);

            // All eight items share this dialog as their click listener, and onClick tells them
            // apart only by view id.
            view.findViewById(R.id.share_dialog_wechat).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_wechatpy).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_qq).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_qzone).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_copy).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_short_message).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_short_taobao).setOnClickListener(this);
            view.findViewById(R.id.share_dialog_cancel).setOnClickListener(this);

            mLayout.addView(view);

            ScrollView scrollView = new ScrollView(getContext());
            scrollView.addView(mLayout);

            // The title feature has to be requested before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(scrollView, params);

            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // Bottom gravity, a transparent background and a full-width layout set after
            // setContentView make the window sit as a sheet along the bottom edge.
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        }

        public void cancelable(boolean cancel) {
            setCancelable(cancel);
        }

        public void canceledOnTouchOutside(boolean cancel) {
            setCanceledOnTouchOutside(cancel);
        }

        @Override
        public void onClick(View v) {
            // Dismisses only when a listener is present and returns true. For example, ShareUtil
            // returns false for an id it does not know, and the sheet stays up.
            if (onItemSelectedListener != null && onItemSelectedListener.onItemSelected(v.getId())) dismiss();
        }

        public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
            this.onItemSelectedListener = onItemSelectedListener;
        }
    }

}
