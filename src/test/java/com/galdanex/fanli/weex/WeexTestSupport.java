/*
 * Base class for Weex page tests. A ReplacementServer starts once per test class, and its URL is
 * published as the fanli.server system property until the class ends. Before each test, the
 * default network is replaced by a connected Wi-Fi one and WeexSDKManager.setup runs. open starts
 * a page with its extras packed into a Bundle. call invokes a module method the way page script
 * would, pumping the main looper through await until an answer comes. After each test, static
 * state of several outside SDK classes is cleared so it does not leak into other tests.
 */
package com.galdanex.fanli.weex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.bridge.JSCallback;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Replacement server up, Weex set up as after consent, pages opened by their intent. */
public abstract class WeexTestSupport {
    static final String PAGE = "http://static.shop.example/weex/page/page-search-index/index.js";
    /**
     * Static, so every test in a class shares one server: it is created in startServer and stopped
     * in stopServer.
     */
    static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start();
        System.setProperty("fanli.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("fanli.server");
        server.stop();
    }

    @Before
    public void setUpWeex() {
        // a connection with a type name, as on a device (the default test network has none)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        WeexSDKManager.setup(RuntimeEnvironment.getApplication());
    }

    /** The outside services' test state is process-wide: leave none behind for other tests. */
    @After
    public void resetStandIns() {
        com.mobile.auth.gatewayauth.PhoneNumberAuthHelper.setCarrierToken(null);
        com.tencent.tauth.Tencent.qqAccount = null;
        com.alibaba.alibclogin.AlibcLogin.setAccount(null);
        com.alibaba.alibclogin.AlibcLogin.getInstance().logout(null);
        com.randy.alibcextend.auth.TopAuth.setGrant(null, null);
        cn.bingoogolapple.qrcode.core.QRCodeView.cameraContent = null;
    }

    /**
     * extras are read as key, value pairs and need an even count. For example, open(cls, "a", "1",
     * "b", "2") puts a=1 and b=2 into the Bundle stored under "extra". setup() then takes the
     * activity through create, start and resume.
     */
    static <T extends AbsWeexActivity> T open(Class<T> cls, String... extras) {
        Bundle extra = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            extra.putString(extras[i], extras[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("extra", extra);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void await(BooleanSupplier condition) {
        // Polls at most 200 times with 25 ms sleeps, about five seconds in all, idling the main
        // looper before each sleep. It returns quietly on timeout or interrupt, so callers must
        // check the outcome themselves. The final idle runs work posted by the last answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a module method by its registered name, as the page's script would; returns the first answer. */
    static Object call(AbsWeexActivity page, String module, String method, String args) {
        Answers answers = new Answers();
        // The synchronous return value is kept for modules that answer without invoking the
        // callback. In that case await spends its whole wait, and this value is returned.
        Object returned = WXSDKEngine.callModuleMethod(page.mInstance, module, method, args, answers);
        await(() -> !answers.list.isEmpty());
        return answers.list.isEmpty() ? returned : answers.list.get(0);
    }

    /** The page's callback: keeps what the module answers. */
    static class Answers implements JSCallback {
        /**
         * Both callback kinds append here in arrival order, so a kept-alive answer counts the same
         * as a one-shot one.
         */
        final List<Object> list = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            list.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            list.add(data);
        }
    }
}
