/*
 * Calls four modules with malformed arguments and checks that each answers with "result" set to
 * "failed"; for two of them the "msg" text is checked as well. Arguments are JSON array strings
 * whose second element is the parameter object.
 */
package com.galdanex.fanli.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the modules answer by when a page calls them with wrong input. */
@RunWith(RobolectricTestRunner.class)
public class HippyModuleRulesTest extends HippyTestSupport {

    @Test
    public void emitWithoutAnEventNameFails() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The parameter object has data but no eventName key.
        JSONObject answer = JSON.parseObject((String) call(page, "xllEventBusModule", "emit", "[1, {\"data\": {}}]"));
        assertEquals("failed", answer.getString("result"));
        assertEquals("eventName 不能为空", answer.getString("msg"));
    }

    @Test
    public void pushWithoutARouteFails() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The parameter object has no route key; the message only has to start with "route error".
        JSONObject answer = JSON.parseObject((String) call(page, "xllNavigatorModule", "push", "[1, {\"animated\": \"false\"}]"));
        assertEquals("failed", answer.getString("result"));
        assertTrue(answer.getString("msg").startsWith("route error"));
    }

    @Test
    public void permissionRequestWithoutParamsFails() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The array holds only its leading element, so there is no parameter object.
        JSONObject answer = JSON.parseObject((String) call(page, "xllPermissionModule", "requestPermissions", "[1]"));
        assertEquals("failed", answer.getString("result"));
    }

    @Test
    public void nonJsonArgumentsAreRefused() {
        HippyPageActivity page = open(HippyPageActivity.class, "_tpl", PAGE);
        // The second element is a plain string where a JSON object is expected.
        JSONObject answer = JSON.parseObject((String) call(page, "xllModalModule", "alert", "[1, \"not json\"]"));
        assertEquals("failed", answer.getString("result"));
    }
}
