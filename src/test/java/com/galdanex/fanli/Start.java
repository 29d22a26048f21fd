/*
 * Launches the app's launcher activity under Robolectric with the replacement server, follows the
 * activities it starts, and optionally performs one action from the "start" property. It then
 * writes the screen as a text tree and a PNG. createProviders runs before the launch activity is
 * built. follow builds each newly started activity, and callModule finds the page's script engine
 * by reflection. write dumps either the showing dialog or the top activity, through dump and
 * idName. The server is stopped in a finally block even if a step throws.
 */
package com.galdanex.fanli;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.galdanex.fanli.route.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import server.ReplacementServer;

/**
 * Starts the program as Android would, under Robolectric, with the replacement server up, and
 * writes what the screen shows to target/start/screen.txt and screen.png.
 * Run: mvn -q test -Dtest=Start [-Dstart="huigou://..." | -Dstart="module.method [json args]"].
 * With an action, the user agrees to the privacy policy first; a route is then performed, or a
 * module method of the page on screen is called as the page's script would, and its answers are
 * written too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        // Set before any activity exists, so the app's requests go to this server.
        System.setProperty("fanli.server", server.url());
        try {
            String action = System.getProperty("start", "");
            Context context = org.robolectric.RuntimeEnvironment.getApplication();
            createProviders(context);
            // The launch intent comes from the manifest's launcher entry.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity top = follow(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is agreed to only when an action is given; a plain run leaves it showing,
            // so it is what gets written.
            if (!action.isEmpty() && dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.alert_dialog_agree).performClick();
                top = follow(top);
            }
            StringBuilder answers = new StringBuilder();
            // "://" marks a route; any other non-empty text is taken as a module call.
            if (action.contains("://")) {
                Route.routeString(top, action, false);
                top = follow(top);
            } else if (!action.isEmpty()) {
                // For "a.b.call [1]" the split gives "a.b.call" and "[1]"; the last dot separates
                // module "a.b" from method "call", and without arguments "[]" is passed.
                String[] call = action.split(" ", 2);
                String module = call[0].substring(0, call[0].lastIndexOf('.'));
                String method = call[0].substring(call[0].lastIndexOf('.') + 1);
                String args = call.length > 1 ? call[1] : "[]";
                Object returned = callModule(top, module, method, args, answers);
                answers.append("returned: ").append(returned).append('\n');
                // Lets results the call posted to the main looper run before started activities
                // are followed.
                ShadowLooper.idleMainLooper();
                top = follow(top);
            }
            write(top, answers.toString());
        } finally {
            server.stop();
        }
    }

    /** Creates the content providers the manifest declares, as Android does when the process starts. */
    public static void createProviders(Context context) throws Exception {
        // GET_PROVIDERS fills info.providers from the manifest; each provider class is built with
        // its no-argument constructor and given its ProviderInfo through create.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            ContentProviderController.of(Class.forName(provider.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance()).create(provider);
        }
    }

    /** Builds each activity the current one starts, and returns the last. */
    private static Activity follow(Activity current) throws Exception {
        // At most five starts are followed; after that the last built activity is returned even if
        // it started another.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // Stops at an intent with no component, since there is no class to build.
            if (next == null || next.getComponent() == null) {
                return current;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
        return current;
    }

    /** Calls a module method on the page's engine: Weex (mInstance) or Hippy (hippyEngine). */
    private static Object callModule(Activity page, String module, String method, String args, StringBuilder answers) throws Exception {
        // Checks every declared field of the page class and each superclass, private ones
        // included; the first field holding a Weex instance or Hippy engine is used.
        for (Class<?> c = page.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object engine = field.get(page);
                if (engine instanceof org.apache.weex.WXSDKInstance) {
                    // One callback serves both success and failure; each invocation adds an
                    // "answer:" line with the data as JSON.
                    org.apache.weex.bridge.JSCallback callback = new org.apache.weex.bridge.JSCallback() {
                        @Override
                        public void invoke(Object data) {
                            answers.append("answer: ").append(com.alibaba.fastjson.JSON.toJSONString(data)).append('\n');
                        }

                        @Override
                        public void invokeAndKeepAlive(Object data) {
                            invoke(data);
                        }
                    };
                    return org.apache.weex.WXSDKEngine.callModuleMethod((org.apache.weex.WXSDKInstance) engine, module, method, args, callback, callback);
                }
                if (engine instanceof com.tencent.mtt.hippy.HippyEngine) {
                    return com.tencent.mtt.hippy.HippyEngine.invoke((com.tencent.mtt.hippy.HippyEngine) engine, module, method, args);
                }
            }
        }
        // This text is written after "returned:", so a page without an engine shows up in
        // screen.txt.
        return "no page engine on " + page.getClass().getName();
    }

    private static void write(Activity top, String answers) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is drawn and dumped instead of the activity beneath it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println("activity: " + top.getClass().getName());
            out.print(answers);
            dump(root, "", out);
        }
        // Bitmap.createBitmap rejects a zero size, so an unmeasured root gives a 1×1 image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen written to " + dir.getAbsolutePath());
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // A view that is not visible is left out together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a positive id get a name, and idName gives the number when no resource
        // name exists.
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }
}
