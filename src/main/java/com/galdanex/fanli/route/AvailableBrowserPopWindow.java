/*
 * Shows a popup listing installed apps that can open a browsable https link and, on tap, opens the
 * stored url in the chosen app. onCreateContentView queries the package manager, groups the
 * matches into stacked pairs and builds one cell per match through createCell. Each cell's click
 * listener reads the url field only at tap time, so the two-argument constructor must supply it.
 * The cancel button and a successful launch both dismiss the popup.
 */
package com.galdanex.fanli.route;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdanex.fanli.R;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.utils.TDevice;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class AvailableBrowserPopWindow extends BasePopupWindow {


    public static final String TAG = "AvailableBrowserPopWindow";
    /**
     * This is null when the one-argument constructor is used, and each cell's click listener reads
     * it.
     */
    String url = null;

    public AvailableBrowserPopWindow(Context context) {
        super(context);
    }

    public AvailableBrowserPopWindow(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    public View onCreateContentView() {

        View view = createPopupById(R.layout.available_browser_pop_window);
        LinearLayout linearLayout = view.findViewById(R.id.available_browser_pop_body);
        View cancellbutton = view.findViewById(R.id.available_browser_cancel_button);
        cancellbutton.setOnClickListener((l) -> {
            dismiss();
        });


        Activity activity = getContext();
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent();
        // A bare https URI makes the match depend only on the scheme, not on a particular host.
        intent.setData(Uri.parse("https://"));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_ALL asks the platform not to filter the results, so every matching activity is
        // listed; an empty list leaves the body with no columns.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);


        // two browser cells per column
        for (int i = 0; i < resolveInfos.size(); i += 2) {
            // Stepping i by two, five matches give i = 0, 2, 4: three columns, the last holding
            // only the fifth app.
            LinearLayout linearLayout1 = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // Each column is 100dp wide and 200dp tall, exactly two 100dp cells stacked
            // vertically.
            params.width = (int) TDevice.dpToPixel(100);
            params.height = (int) TDevice.dpToPixel(200);
            linearLayout1.setLayoutParams(params);
            linearLayout1.setGravity(Gravity.CENTER);
            linearLayout1.setOrientation(LinearLayout.VERTICAL);

            if (i < resolveInfos.size()) {
                linearLayout1.addView(createCell(resolveInfos.get(i),
                        packageManager,
                        activity));
            }

            // This guards the second cell when the number of matches is odd.
            if ((i + 1) < resolveInfos.size()) {
                linearLayout1.addView(createCell(resolveInfos.get(i + 1),
                        packageManager,
                        activity));
            }
            linearLayout.addView(linearLayout1);
        }


        return view;
    }

    /**
     * Builds one 100dp square cell with the app's 56dp icon and its label below, and wires a tap
     * on it to launch the url in that app.
     */
    private LinearLayout createCell(ResolveInfo resolveInfo, PackageManager packageManager, Activity activity) {

        // Package and class name are captured here so the tap can target this exact activity
        // through an explicit ComponentName rather than letting the system choose.
        String packageName = resolveInfo.activityInfo.packageName;
        String activityInfoName = resolveInfo.activityInfo.name;

        Drawable icon = resolveInfo.loadIcon(packageManager);
        String label = resolveInfo.loadLabel(packageManager).toString();
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setPadding(0, (int) TDevice.dpToPixel(8), 0, (int) TDevice.dpToPixel(3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) TDevice.dpToPixel(2),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1);

        layoutParams.width = (int) TDevice.dpToPixel(100);
        layoutParams.height = (int) TDevice.dpToPixel(100);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) TDevice.dpToPixel(56),
                (int) TDevice.dpToPixel(56)));
        imageView.setImageDrawable(icon);

        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(label);
        textView.setTextSize((int) TDevice.dpToPixel(5));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.text_light));


        linearLayout.addView(imageView);
        linearLayout.addView(textView);

        linearLayout.setOnClickListener((l) -> {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            ComponentName componentName = new ComponentName(packageName, activityInfoName);
            intent.setComponent(componentName);
            // NEW_TASK lets the target start in its own task, outside this app's back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Returns null when the named activity cannot be resolved; the toast is then shown and
            // the popup stays open instead of dismissing.
            ActivityInfo matchActivityInfo = intent.resolveActivityInfo(activity.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
            if (matchActivityInfo == null) {
                BaseApplication.showCommonToast("当前不支持此应用，请联系客服！", activity);
                return;
            }
            activity.startActivity(intent);
            dismiss();
        });
        return linearLayout;
    }
}
