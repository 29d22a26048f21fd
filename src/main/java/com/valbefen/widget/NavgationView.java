/*
 * Builds a horizontal title bar in code: a left button container, a title block that takes the
 * remaining width, and a right button container. The title block holds an optional icon on each
 * side around a title and a subtitle. The appendNavgation overloads add buttons to either side
 * until cleanNavgation empties both sides. setTitle updates the title block, and any icon URLs
 * load through Glide.
 */
package com.valbefen.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 标题栏：左侧按钮、标题（副标题、左右图标）、右侧按钮
 */
public class NavgationView extends LinearLayout {

    public enum Direct {
        LEFT, RIGHT
    }

    private LinearLayout mLeft;
    private LinearLayout mRight;
    private LinearLayout mTitleLayout;
    private TextView mTitle;
    private TextView mSubtitle;
    private ImageView mTitleLeftIcon;
    private ImageView mTitleRightIcon;

    public NavgationView(Context context) {
        this(context, null);
    }

    /**
     * The subtitle and both title icons start hidden; setTitle shows them only when it is given
     * values.
     */
    public NavgationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeft = new LinearLayout(context);
        mRight = new LinearLayout(context);
        mTitleLayout = new LinearLayout(context);
        mTitleLayout.setGravity(Gravity.CENTER);
        mTitleLeftIcon = new ImageView(context);
        mTitleRightIcon = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setSingleLine();
        mSubtitle = new TextView(context);
        mSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubtitle.setVisibility(GONE);
        texts.addView(mTitle);
        texts.addView(mSubtitle);
        mTitleLayout.addView(mTitleLeftIcon, iconParams());
        mTitleLayout.addView(texts);
        mTitleLayout.addView(mTitleRightIcon, iconParams());
        mTitleLeftIcon.setVisibility(GONE);
        mTitleRightIcon.setVisibility(GONE);
        addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 gives the title block all the space left between the two
        // wrap-content button containers.
        addView(mTitleLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private LayoutParams iconParams() {
        // Icons are 20 dp square, so a density of 3 gives 60 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        return new LayoutParams(size, size);
    }

    /**
     * 添加按钮，iconRes 为 -1 时只显示文字
     */
    public View appendNavgation(Direct direct, String text, int iconRes, OnClickListener listener) {
        TextView button = newButton(direct, text, listener);
        // Any value other than -1 is used as a drawable resource id, shown to the left of the
        // text.
        if (iconRes != -1) {
            button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        return button;
    }

    /**
     * 添加按钮，图标从 iconUrl 加载
     */
    public View appendNavgation(Direct direct, String text, String iconUrl, OnClickListener listener) {
        ImageView icon = new ImageView(getContext());
        // Glide loads the icon later into an ImageView already sized at 20 dp, so the button keeps
        // its size while the image arrives.
        Glide.with(icon).load(iconUrl).into(icon);
        LinearLayout button = new LinearLayout(getContext());
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.addView(icon, iconParams());
        // With empty text the button shows only the icon.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            button.addView(textView);
        }
        button.setOnClickListener(listener);
        (direct == Direct.LEFT ? mLeft : mRight).addView(button, buttonParams());
        return button;
    }

    private TextView newButton(Direct direct, String text, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setOnClickListener(listener);
        (direct == Direct.LEFT ? mLeft : mRight).addView(button, buttonParams());
        return button;
    }

    private LayoutParams buttonParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Each button gets 10 dp on both sides, so two neighbouring buttons are 20 dp apart.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        params.setMargins(margin, 0, margin, 0);
        return params;
    }

    /**
     * Only the buttons are removed; the title, subtitle and icons stay as they are.
     */
    public void cleanNavgation() {
        mLeft.removeAllViews();
        mRight.removeAllViews();
    }

    /**
     * @param color 不带 # 的十六进制颜色
     */
    public void updateBackColor(String color) {
        // A "#" is prepended, so "ff0000" becomes "#ff0000"; a string Color.parseColor cannot read
        // throws IllegalArgumentException.
        setBackgroundColor(Color.parseColor("#" + color));
    }

    /**
     * @param color     不带 # 的十六进制颜色，可为空
     * @param lefticon  标题左侧图标地址，可为空
     * @param righticon 标题右侧图标地址，可为空
     */
    public void setTitle(String color, String title, String subtitle, String lefticon, String righticon, OnClickListener listener) {
        mTitle.setText(title);
        // An empty color keeps the current text colors of the title and subtitle.
        if (!TextUtils.isEmpty(color)) {
            mTitle.setTextColor(Color.parseColor("#" + color));
            mSubtitle.setTextColor(Color.parseColor("#" + color));
        }
        mSubtitle.setText(subtitle);
        // An empty subtitle hides the line, so the title centres alone.
        mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        setTitleIcon(mTitleLeftIcon, lefticon);
        setTitleIcon(mTitleRightIcon, righticon);
        // The listener is attached to the whole title block, icons included, and replaces any
        // earlier one.
        mTitleLayout.setOnClickListener(listener);
    }

    private void setTitleIcon(ImageView view, String url) {
        // An empty URL hides the icon; otherwise it is shown at once and Glide fills it in when
        // the image loads.
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            Glide.with(view).load(url).into(view);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }
}
