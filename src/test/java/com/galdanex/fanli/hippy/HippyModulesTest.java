/*
 * Opens HippyPageActivity through HippyTestSupport and invokes modules by their registered names,
 * as a page script would. Answers come back synchronously, through promises that settle after a
 * dialog tap, or as events recorded on every open page. It also covers leaving for the Weex home
 * and the engine's network and image adapters against the local server. Most answers are JSON
 * strings; fetch returns a HippyMap, and versionName is compared as it stands.
 */
package com.galdanex.fanli.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.weex.WXHomeActivity;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.renderer.component.image.ImageDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Native modules called by their registered names, as a page's script would. */
@RunWith(RobolectricTestRunner.class)
public class HippyModulesTest extends HippyTestSupport {

    /**
     * The cast means this helper suits only modules that answer with a String.
     */
    private static JSONObject json(Object answer) {
        return JSON.parseObject((String) answer);
    }

    @Test
    public void configAnswersDeviceInfoSynchronously() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // A method with no parameters is called with null arguments, and its answer must equal the
        // installed package's versionName.
        assertEquals(BaseApplication.getPackageInfo().versionName, call(page, "xllConfigModule", "versionName", null));
    }

    @Test
    public void eventBusEmitReachesEveryOpenPage() {
        HippyPageActivity first = open(HippyPageActivity.class, "_tpl", PAGE);
        // Two pages are open at the same time, so the emit from the first must also reach the
        // second.
        HippyPageActivity second = open(HippyPageActivity.class, "_tpl", PAGE);

        Object answer = call(first, "xllEventBusModule", "emit", "[1, {\"eventName\": \"cartChanged\", \"data\": {\"count\": 2}}]");

        assertEquals("success", json(answer).getString("result"));
        for (HippyPageActivity page : new HippyPageActivity[]{first, second}) {
            // The EventDispatcher module of each engine records the events dispatched to its
            // script; the newest one must be this emit.
            List<EventDispatcher.Event> events = page.hippyEngine.getEngineContext().getModuleManager()
                    .getJavaScriptModule(EventDispatcher.class).getEvents();
            EventDispatcher.Event last = events.get(events.size() - 1);
            assertEquals("cartChanged", last.name);
            assertEquals(2, ((Map<?, ?>) last.params).get("count"));
            // Each page receives the event with "id" set to its own engine id, so the same emit
            // carries a different id on each page.
            assertEquals(page.hippyEngine.getEngineId(), ((Map<?, ?>) last.params).get("id"));
        }
    }

    @Test
    public void modalConfirmAnswersWithTheTappedButton() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // invoke is used instead of call because the answer waits for a button tap; the dialog is
        // already showing when it returns.
        Object promise = com.tencent.mtt.hippy.HippyEngine.invoke(page.hippyEngine, "xllModalModule", "confirm",
                "[1, {\"title\": \"Delete\", \"message\": \"Sure?\", \"okTitle\": \"Yes\", \"cancelTitle\": \"No\"}]");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button carries cancelTitle, so the answer's button field reads "No".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(((com.tencent.mtt.hippy.modules.PromiseImpl) promise)::isSettled);

        JSONObject answer = json(((com.tencent.mtt.hippy.modules.PromiseImpl) promise).getValue());
        assertEquals("success", answer.getString("result"));
        assertEquals("No", answer.getJSONObject("data").getString("button"));
    }

    @Test
    public void modalAlertWithoutParametersAnswersAFormatError() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The second element is an empty string instead of a parameter object.
        assertEquals("failed", json(call(page, "xllModalModule", "alert", "[1, \"\"]")).getString("result"));
    }

    @Test
    public void actionGotoWeexHomeLeavesForTheWeexHome() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // After the call, the page has started WXHomeActivity and is finishing.
        call(page, "xllActionModule", "gotoWeexHome", "[1]");

        assertEquals(WXHomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageFetchGoesThroughTheHttpAdapter() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The request goes through the engine's HTTP adapter to the local server, which answers
        // 200 with a JavaScript body.
        Object answer = call(page, "network", "fetch",
                "[{\"url\": \"" + server.url() + "/hippy/android/vendor.android.js\", \"method\": \"GET\"}]");

        HippyMap response = (HippyMap) answer;
        assertEquals(200, response.get("statusCode"));
        assertTrue(response.getString("respBody").contains("core script"));
        assertTrue(response.getMap("respHeaders").getString("content-type").contains("javascript"));
    }

    @Test
    public void imageFromADataUriIsDecodedByTheImageAdapter() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        Map<String, Object> props = new HashMap<>();
        // The image is inline in src as a base64 data URI, so it is decoded without any network
        // request.
        props.put("src", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        ImageDataHolder[] image = new ImageDataHolder[1];

        // loadImage answers through a callback, so the holder array is filled later and await
        // polls until it is set.
        page.hippyEngine.getEngineContext().loadImage(props, loaded -> image[0] = loaded);
        await(() -> image[0] != null);

        assertNotNull(image[0].getBitmap());
    }

    @Test
    public void imageFromTheServerComesThroughTheVfsProcessorAndGlide() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        Map<String, Object> props = new HashMap<>();
        // The same served image used elsewhere; its decoded bitmap is 40 pixels wide.
        props.put("src", server.url() + "/img/goods.png");
        ImageDataHolder[] image = new ImageDataHolder[1];

        page.hippyEngine.getEngineContext().loadImage(props, loaded -> image[0] = loaded);
        await(() -> image[0] != null);

        assertEquals(40, image[0].getBitmap().getWidth());
    }
}
