/*
 * Builds a fixed card layout from a JSON style description and fills it from a JSON data object.
 * The constructor parses the style string once into cellComponentStyle. initView then creates one
 * image, one text view and three row layouts of three text views each, styling every child from
 * its own sub-object before adding it. Styling is split across three helpers for layouts, the
 * image and text views, which share the same margin and padding parsing. updateViewData can be
 * called repeatedly, and it only sets the image URL and texts on views that initView has already
 * created, so initView must run first.
 */
package com.galdanex.fanli.weex.component.nested.view.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.galdanex.fanli.utils.ColorUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;

import java.util.ArrayList;

import org.apache.weex.utils.WXUtils;

/**
 * Style keys and data keys use the same child names (image, firstLineTV, secondLineFirstTv and so
 * on), so a data object matches the views by name. The three row layouts take only style, never
 * data.
 */
public class CellGrid extends QMUILinearLayout implements CellViewInterface {
    public static final String TAG = "CellGrid";

    /**
     * Used only to turn margin and padding strings such as "[4,8,4,8]" into lists. Gson reads JSON
     * numbers in an untyped list as Double, so 4 arrives as 4.0.
     */
    private Gson gson = new Gson();

    private int screenWidth = (int) TDevice.getScreenWidth();

    /**
     * Top-level keys are image, firstLineTV and the three row keys, and each row object nests the
     * styles of its three text views. Stays null when the constructor receives an empty or null
     * string.
     */
    private JSONObject cellComponentStyle;

    private QMUIRadiusImageView image;
    private TextView firstLineTV;
    private TextView secondLineFirstTv;
    private TextView secondLineSecondTv;
    private TextView secondLineThirdTv;
    private TextView thirdLineFirstTv;
    private TextView thirdLineSecondTv;
    private TextView thirdLineThirdTv;
    private TextView fourthLineFirstTv;
    private TextView fourthLineSecondTv;
    private TextView fourthLineThirdTv;

    public CellGrid(Context context, String cellComponentStyleString) {
        super(context);

        if (!TextUtils.isEmpty(cellComponentStyleString)) {
            try {
                cellComponentStyle = JSONObject.parseObject(cellComponentStyleString);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        // initView reads cellComponentStyle directly when fetching the image and row styles, so
        // callers are expected to pass a non-empty style string.
        initView();
    }

    /**
     * Children are added in a fixed order: image, first text line, then the second, third and
     * fourth rows, and they appear in that order along this layout's orientation. The root is
     * styled from the top-level object itself, so width, orientation, padding and similar keys at
     * that level apply to the whole cell.
     */
    public void initView() {
        updateLayoutStyle(this, cellComponentStyle);

        image = new QMUIRadiusImageView(getContext());
        updateImageStyle(image, cellComponentStyle.getJSONObject("image"));
        this.addView(image);

        firstLineTV = new TextView(getContext());
        updateTextViewStyle(firstLineTV, cellComponentStyle.getJSONObject("firstLineTV"));
        this.addView(firstLineTV);

        // Each row is its own layout styled from the row object, so a row set to horizontal places
        // its three text views side by side while the root can stay vertical.
        QMUILinearLayout secondLine = new QMUILinearLayout(getContext());
        updateLayoutStyle(secondLine, cellComponentStyle.getJSONObject("secondLine"));
           secondLineFirstTv = new TextView(getContext());
            // The text view style is looked up inside the row object rather than at the top level,
            // so a row with no style object leaves all three of its children unstyled.
            updateTextViewStyle(secondLineFirstTv, getChildStyle("secondLine", "secondLineFirstTv"));
            secondLine.addView(secondLineFirstTv);
            secondLineSecondTv = new TextView(getContext());
            updateTextViewStyle(secondLineSecondTv, getChildStyle("secondLine", "secondLineSecondTv"));
            secondLine.addView(secondLineSecondTv);
            secondLineThirdTv = new TextView(getContext());
            updateTextViewStyle(secondLineThirdTv, getChildStyle("secondLine", "secondLineThirdTv"));
            secondLine.addView(secondLineThirdTv);
        this.addView(secondLine);

        QMUILinearLayout thirdLine = new QMUILinearLayout(getContext());
        updateLayoutStyle(thirdLine, cellComponentStyle.getJSONObject("thirdLine"));
            thirdLineFirstTv = new TextView(getContext());
            updateTextViewStyle(thirdLineFirstTv, getChildStyle("thirdLine", "thirdLineFirstTv"));
            thirdLine.addView(thirdLineFirstTv);
            thirdLineSecondTv = new TextView(getContext());
            updateTextViewStyle(thirdLineSecondTv, getChildStyle("thirdLine", "thirdLineSecondTv"));
            thirdLine.addView(thirdLineSecondTv);
            thirdLineThirdTv = new TextView(getContext());
            updateTextViewStyle(thirdLineThirdTv, getChildStyle("thirdLine", "thirdLineThirdTv"));
            thirdLine.addView(thirdLineThirdTv);
        this.addView(thirdLine);

        QMUILinearLayout fourthLine = new QMUILinearLayout(getContext());
        updateLayoutStyle(fourthLine, cellComponentStyle.getJSONObject("fourthLine"));
            fourthLineFirstTv = new TextView(getContext());
            updateTextViewStyle(fourthLineFirstTv, getChildStyle("fourthLine", "fourthLineFirstTv"));
            fourthLine.addView(fourthLineFirstTv);
            fourthLineSecondTv = new TextView(getContext());
            updateTextViewStyle(fourthLineSecondTv, getChildStyle("fourthLine", "fourthLineSecondTv"));
            fourthLine.addView(fourthLineSecondTv);
            fourthLineThirdTv = new TextView(getContext());
            updateTextViewStyle(fourthLineThirdTv, getChildStyle("fourthLine", "fourthLineThirdTv"));
            fourthLine.addView(fourthLineThirdTv);
        this.addView(fourthLine);
    }

    /**
     * Only a fastjson JSONObject is handled; any other type, including null, is ignored and the
     * views keep their current content. An absent key leaves the previous text in place while an
     * empty string clears it, so the same cell can be refreshed with partial data. An empty or
     * missing image URL skips the Glide load, leaving any earlier image shown.
     */
    @Override
    public void updateViewData(Object cellComponentData) {
        if (cellComponentData instanceof JSONObject) {
            JSONObject cellComponentDataObj = (JSONObject) cellComponentData;
            String imageUrl = cellComponentDataObj.getString("image");
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(getContext()).load(imageUrl).into(image);
            }
            if (cellComponentDataObj.getString("firstLineTV") != null) {
                firstLineTV.setText(cellComponentDataObj.getString("firstLineTV"));
            }
            if (cellComponentDataObj.getString("secondLineFirstTv") != null) {
                secondLineFirstTv.setText(cellComponentDataObj.getString("secondLineFirstTv"));
            }
            if (cellComponentDataObj.getString("secondLineSecondTv") != null) {
                secondLineSecondTv.setText(cellComponentDataObj.getString("secondLineSecondTv"));
            }
            if (cellComponentDataObj.getString("secondLineThirdTv") != null) {
                secondLineThirdTv.setText(cellComponentDataObj.getString("secondLineThirdTv"));
            }
            if (cellComponentDataObj.getString("thirdLineFirstTv") != null) {
                thirdLineFirstTv.setText(cellComponentDataObj.getString("thirdLineFirstTv"));
            }
            if (cellComponentDataObj.getString("thirdLineSecondTv") != null) {
                thirdLineSecondTv.setText(cellComponentDataObj.getString("thirdLineSecondTv"));
            }
            if (cellComponentDataObj.getString("thirdLineThirdTv") != null) {
                thirdLineThirdTv.setText(cellComponentDataObj.getString("thirdLineThirdTv"));
            }
            if (cellComponentDataObj.getString("fourthLineFirstTv") != null) {
                fourthLineFirstTv.setText(cellComponentDataObj.getString("fourthLineFirstTv"));
            }
            if (cellComponentDataObj.getString("fourthLineSecondTv") != null) {
                fourthLineSecondTv.setText(cellComponentDataObj.getString("fourthLineSecondTv"));
            }
            if (cellComponentDataObj.getString("fourthLineThirdTv") != null) {
                fourthLineThirdTv.setText(cellComponentDataObj.getString("fourthLineThirdTv"));
            }
        }
    }

    /**
     * Returns the style named childKey inside the row rowKey, or null when the row is absent; the
     * style helpers treat null as nothing to apply.
     */
    private JSONObject getChildStyle(String rowKey, String childKey) {
        JSONObject rowStyle = cellComponentStyle.getJSONObject(rowKey);
        return rowStyle != null ? rowStyle.getJSONObject(childKey) : null;
    }

    /**
     * Applies width, height, orientation, background, padding, margin and corner radius to layout;
     * a null config leaves it untouched. Sizes are passed to LayoutParams and setPadding as raw
     * pixels with no density conversion. Unlike updateTextViewStyle, there is no WRAP_CONTENT
     * fallback here when width or height is absent.
     */
    private void updateLayoutStyle(QMUILinearLayout layout, JSONObject layoutStyleConfig) {
        if (layoutStyleConfig != null) {
            int width = WXUtils.getInt(layoutStyleConfig.get("width"));
            int height = WXUtils.getInt(layoutStyleConfig.get("height"));
            // Only the exact string horizontal gives a horizontal layout; a missing key defaults
            // to vertical, and any other value, such as Horizontal, also ends up vertical.
            int orientation = "horizontal".equals(WXUtils.getString(layoutStyleConfig.get("orientation"), "vertical")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
            String backgroundColor = WXUtils.getString(layoutStyleConfig.get("backgroundColor"), "");
            // Padding and margin are JSON array strings in left, top, right, bottom order. Because
            // of the [0,0,0,0] default, the empty checks below skip parsing only when the config
            // itself supplies an empty string.
            String padding = WXUtils.getString(layoutStyleConfig.get("padding"), "[0,0,0,0]");
            String margin = WXUtils.getString(layoutStyleConfig.get("margin"), "[0,0,0,0]");
            int cornerRadius = WXUtils.getInt(layoutStyleConfig.get("cornerRadius"));


            ArrayList marginArray = null;
            ArrayList paddingArray = null;

            // A malformed string is logged and leaves the array null, so the margin stays at the
            // LayoutParams default of zero.
            if (!TextUtils.isEmpty(margin)) {
                try {
                    marginArray = gson.fromJson(margin, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(padding)) {
                try {
                    paddingArray = gson.fromJson(padding, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            if (marginArray != null && marginArray.size() >= 4) {
                layoutParams.setMargins(
                        (int) StringUtils.toDouble(marginArray.get(0).toString()),
                        (int) StringUtils.toDouble(marginArray.get(1).toString()),
                        (int) StringUtils.toDouble(marginArray.get(2).toString()),
                        (int) StringUtils.toDouble(marginArray.get(3).toString())
                );
            }
            if (paddingArray != null && paddingArray.size() >= 4) {
                layout.setPadding(
                        (int) StringUtils.toDouble(paddingArray.get(0).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(1).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(2).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(3).toString())
                );
            }

            // Params are set before the caller adds the view, so addView keeps these LinearLayout
            // params instead of generating defaults.
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(orientation);
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a
            // supplied background must be a form it accepts, such as #RRGGBB or #AARRGGBB. An
            // empty value leaves the background unchanged.
            if (!StringUtils.isEmpty(backgroundColor)){
                layout.setBackgroundColor(Color.parseColor(backgroundColor));
            }
            layout.setRadius(cornerRadius);
        }
    }

    /**
     * Applies size, visibility, padding, margin and corner radius to the image view; a null config
     * leaves it untouched. Margin and padding are parsed the same way as in updateLayoutStyle.
     */
    private void updateImageStyle(QMUIRadiusImageView qmuiRadiusImageView, JSONObject imageStyleConfig) {
        //image属性
        if (imageStyleConfig != null) {
            int width = WXUtils.getInt(imageStyleConfig.get("width"));
            int height = WXUtils.getInt(imageStyleConfig.get("height"));
            // Only the string false hides the image, and it uses INVISIBLE, so the image still
            // takes up its width and height. Any other value, or a missing key, keeps it visible.
            int visibility = "false".equals(WXUtils.getString(imageStyleConfig.get("visibility"), "true")) ? View.INVISIBLE : View.VISIBLE;
            String padding = WXUtils.getString(imageStyleConfig.get("padding"), "[0,0,0,0]");
            String margin = WXUtils.getString(imageStyleConfig.get("margin"), "[0,0,0,0]");
            int cornerRadius = WXUtils.getInt(imageStyleConfig.get("cornerRadius"));


            ArrayList marginArray = null;
            ArrayList paddingArray = null;

            if (!TextUtils.isEmpty(margin)) {
                try {
                    marginArray = gson.fromJson(margin, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(padding)) {
                try {
                    paddingArray = gson.fromJson(padding, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            if (marginArray != null && marginArray.size() >= 4) {
                layoutParams.setMargins(
                        (int) StringUtils.toDouble(marginArray.get(0).toString()),
                        (int) StringUtils.toDouble(marginArray.get(1).toString()),
                        (int) StringUtils.toDouble(marginArray.get(2).toString()),
                        (int) StringUtils.toDouble(marginArray.get(3).toString())
                );
            }
            if (paddingArray != null && paddingArray.size() >= 4) {
                qmuiRadiusImageView.setPadding(
                        (int) StringUtils.toDouble(paddingArray.get(0).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(1).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(2).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(3).toString())
                );
            }


            qmuiRadiusImageView.setVisibility(visibility);
            qmuiRadiusImageView.setCornerRadius(cornerRadius);
            qmuiRadiusImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the text appearance from the config, filling in defaults for unset values, and
     * replaces the view's background with a new rounded, bordered drawable. A null config leaves
     * the TextView with Android's own defaults.
     */
    private void updateTextViewStyle(TextView textView, JSONObject textViewStyleConfig) {
        if (textViewStyleConfig != null) {
            // Width and height fall back to WRAP_CONTENT only when the key is absent; a key that
            // is present is read as a pixel size.
            int width = textViewStyleConfig.get("width") != null ? WXUtils.getInt(textViewStyleConfig.get("width")) : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = textViewStyleConfig.get("height") != null ? WXUtils.getInt(textViewStyleConfig.get("height")) : ViewGroup.LayoutParams.WRAP_CONTENT;
            int visibility = "false".equals(WXUtils.getString(textViewStyleConfig.get("visibility"), "true")) ? View.INVISIBLE : View.VISIBLE;

            int lines = WXUtils.getInt(textViewStyleConfig.get("lines"));
            lines = lines == 0 ? 2 : lines;

            float lineSpace = WXUtils.getFloat(textViewStyleConfig.get("lineSpace"));
            lineSpace = lineSpace == 0 ? 1.2f : lineSpace;

            int textSize = WXUtils.getInt(textViewStyleConfig.get("textSize"));
            textSize = textSize == 0 ? 15 : textSize;

            String textColor = WXUtils.getString(textViewStyleConfig.get("textColor"), "#666666");
            String backgroundColor = WXUtils.getString(textViewStyleConfig.get("backgroundColor"), "#FFFFFF");
            String borderColor = WXUtils.getString(textViewStyleConfig.get("borderColor"), "#FFFFFF");
            int borderWidth = WXUtils.getInt(textViewStyleConfig.get("borderWidth"));
            int cornerRadius = WXUtils.getInt(textViewStyleConfig.get("cornerRadius"));

            String textAlign = WXUtils.getString(textViewStyleConfig.get("textAlign"), "left");

            String padding = WXUtils.getString(textViewStyleConfig.get("padding"), "[0,0,0,0]");
            String margin = WXUtils.getString(textViewStyleConfig.get("margin"), "[0,0,0,0]");


            ArrayList marginArray = null;
            ArrayList paddingArray = null;

            if (!TextUtils.isEmpty(margin)) {
                try {
                    marginArray = gson.fromJson(margin, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(padding)) {
                try {
                    paddingArray = gson.fromJson(padding, ArrayList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            if (marginArray != null && marginArray.size() >= 4) {
                layoutParams.setMargins(
                        (int) StringUtils.toDouble(marginArray.get(0).toString()),
                        (int) StringUtils.toDouble(marginArray.get(1).toString()),
                        (int) StringUtils.toDouble(marginArray.get(2).toString()),
                        (int) StringUtils.toDouble(marginArray.get(3).toString())
                );
            }
            if (paddingArray != null && paddingArray.size() >= 4) {
                textView.setPadding(
                        (int) StringUtils.toDouble(paddingArray.get(0).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(1).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(2).toString()),
                        (int) StringUtils.toDouble(paddingArray.get(3).toString())
                );
            }

            // Only right and center are recognised; left, a missing value and anything else give
            // start alignment. TEXT_END and TEXT_START follow the text direction, so in
            // right-to-left text, right aligns to the left edge.
            if ("right".equals(textAlign)) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            } else if ("center".equals(textAlign)) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }

            textView.setVisibility(visibility);
            // setLines fixes the height at exactly that many lines, so with the default of 2,
            // one-line text still reserves two lines of height.
            textView.setLines(lines);
            textView.setLineSpacing(1, lineSpace);
            // The single-argument setTextSize uses scaled pixels, while margins, padding, border
            // width and corner radius here are raw pixels.
            textView.setTextSize(textSize);
            // Text colour goes through ColorUtil, while the background and border below use
            // Color.parseColor directly, so those two must be strings Color.parseColor accepts.
            // Their defaults are #FFFFFF.
            textView.setTextColor(ColorUtil.parseColor(textColor));
            // A new drawable is created on every call, so restyling replaces the background
            // instead of changing one shared between views.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor(backgroundColor));
            gradientDrawable.setCornerRadius(cornerRadius);
            gradientDrawable.setStroke(borderWidth,Color.parseColor(borderColor));
            textView.setBackground(gradientDrawable);


            // Set before the caller adds the view to its row, so addView keeps these LinearLayout
            // params and the margins take effect.
            textView.setLayoutParams(layoutParams);

        }
    }

}
