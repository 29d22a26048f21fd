/*
 * Calls the utility, clipboard, key-value storage, navigation, permission and video modules and
 * components through a WXPageActivity's Weex instance, then checks their answers and the intents
 * or text they leave; one test calls MapUtil.deepToMap directly.
 */
package com.galdanex.fanli.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galdanex.fanli.R;
import com.galdanex.fanli.weex.module.bugly.utils.MapUtil;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Modules called by the names WeexSDKManager registers them under, as a page's script would. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest extends WeexTestSupport {

    @Test
    public void utilsClipboardAndStores() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        Map<?, ?> installed = (Map<?, ?>) call(page, "xllUtilsModule", "isPackageExist", "[{\"packageName\":\"com.galdanex.fanli\"}]");
        // Asking for the app's own package gives a known installed case, and data is the string
        // true, not a boolean.
        assertEquals("true", installed.get("data"));

        call(page, "xllClipboard", "setData", "[\"coupon 42\"]");
        assertEquals("coupon 42", ((Map<?, ?>) call(page, "xllClipboard", "getData", "[]")).get("data"));

        // callModuleMethod returns the module method's value directly, so encode's true and
        // decodeString's stored text are compared as they are.
        assertEquals(true, WXSDKEngine.callModuleMethod(page.mInstance, "mmkvModule", "encode", "[\"city\",\"Hangzhou\"]"));
        assertEquals("Hangzhou", WXSDKEngine.callModuleMethod(page.mInstance, "mmkvModule", "decodeString", "[\"city\"]"));
        // setItems takes a map of key to value; getItems names the fields to read and answers with
        // them under data, keyed by field.
        call(page, "xllStorageModule", "setItems", "[{\"nick\":\"ann\"}]");
        Map<?, ?> items = (Map<?, ?>) call(page, "xllStorageModule", "getItems", "[{\"fields\":\"nick\"}]");
        assertEquals("ann", ((Map<?, ?>) items.get("data")).get("nick"));
    }

    static class Item {
        String title = "Cup";
    }

    /**
     * title lives in the superclass, so deepToMap has to walk up the class chain to include it.
     */
    static class Deal extends Item {
        int price = 9;
    }

    @Test
    public void mapUtilReadsInheritedFieldsToo() {
        // Both price from Deal and title inherited from Item must appear.
        assertEquals("{price=9, title=Cup}", MapUtil.deepToMap(new Deal()).toString());
    }

    @Test
    public void navBarNavigatorAndOpenUrlDriveThePage() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        // The argument is a JSON string holding an object, escaped inside the JSON array, and not
        // an object itself.
        call(page, "xllActivityNavBarSetter", "setNavBarTitle", "[\"{\\\"title\\\":\\\"Orders\\\"}\"]");
        assertEquals("Orders", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        // The route's _tpl is a percent-encoded bundle URL, and push answers by starting another
        // WXPageActivity.
        call(page, "xllNavigatorModule", "push", "[{\"route\":\"huigou://weex?_tpl=http%3a%2f%2fstatic.shop.example%2fweex%2fpage%2fmain-tabs%2findex.js\"}]");
        Intent pushed = shadowOf(page).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), pushed.getComponent().getClassName());

        WXSDKEngine.callModuleMethod(page.mInstance, "wxEventModule", "openURL", "[\"" + PAGE + "\"]");
        Intent opened = shadowOf(page).getNextStartedActivity();
        // openURL with a bundle URL starts a page whose extra bundle carries that URL under _tpl.
        assertEquals(PAGE, opened.getBundleExtra("extra").getString("_tpl"));
    }

    @Test
    public void openUrlThatNoAppTakesLeavesThePageOpen() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: no app, no start
        // One relative path and one scheme that no app handles; neither may close the page.
        WXSDKEngine.callModuleMethod(page.mInstance, "wxEventModule", "openURL", "[\"pages/list.js\"]");
        WXSDKEngine.callModuleMethod(page.mInstance, "wxEventModule", "openURL", "[\"noapp://open\"]");
        assertFalse(page.isFinishing());
    }

    @Test
    public void permissionCodesAnswerUnderTheirCode() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        Map<?, ?> camera = (Map<?, ?>) call(page, "permissionModule", "checkPermissionStatus", "[{\"checkPermissionStatus\":1}]");
        // The status comes back keyed by the Integer code asked for, here 1 with 3, and the
        // unknown code 9 answers -1.
        assertEquals(3, camera.get(1));
        Map<?, ?> unknown = (Map<?, ?>) call(page, "permissionModule", "checkPermissionStatus", "[{\"checkPermissionStatus\":9}]");
        assertEquals(-1, unknown.get(9));
        Map<?, ?> two = (Map<?, ?>) call(page, "permissionModule", "requestPermissions", "[{\"requestPermissions\":[1,3]}]");
        // Asking for codes 1 and 3 together answers failed.
        assertEquals("failed", two.get("result"));
    }

    @Test
    public void videoComponentMadeByItsRegisteredName() {
        WXPageActivity page = open(WXPageActivity.class, "_tpl", PAGE);
        WXComponent video = WXSDKEngine.createComponent(page.mInstance, "videoComponent", "v1", null, null);
        // One Answers collects both calls' replies, so the second reply is at index 1.
        Answers answers = new Answers();
        WXSDKEngine.callComponentMethod(video, "getMuted", "[]", answers);
        // A new video component reports muted as the string true.
        assertEquals("true", ((Map<?, ?>) answers.list.get(0)).get("data"));
        WXSDKEngine.callComponentMethod(video, "setMuted", "[{}]", answers);
        // setMuted with no value in its argument answers failed.
        assertEquals("failed", ((Map<?, ?>) answers.list.get(1)).get("result"));
    }
}
