/*
 * Starts the Weex engine for the application. setup first initializes it with a config that makes
 * websockets through XLWebSocketAdapter, then registers every class listed in MODULES and
 * COMPONENTS. Each class is registered under the name getJSName derives from its simple name,
 * which is the name pages use for it. To add a module or component, add its class to the matching
 * array.
 */
package com.galdanex.fanli.weex;

import android.app.Application;

import com.galdanex.fanli.weex.adpater.websocket.XLWebSocketAdapter;
import com.galdanex.fanli.weex.component.nested.XLNestChildListComponent;
import com.galdanex.fanli.weex.component.nested.XLNestParentListComponent;
import com.galdanex.fanli.weex.component.nested.XLNestTabBarComponent;
import com.galdanex.fanli.weex.component.nested.XLNestViewPagerComponent;
import com.galdanex.fanli.weex.component.video.VideoComponent;
import com.galdanex.fanli.weex.module.Utils.XLLUtilsModule;
import com.galdanex.fanli.weex.module.action.XLLActionModule;
import com.galdanex.fanli.weex.module.alibcLogin.AlibcLoginModule;
import com.galdanex.fanli.weex.module.calendar.XLCalendarModule;
import com.galdanex.fanli.weex.module.clipboard.XLLClipboard;
import com.galdanex.fanli.weex.module.download.XLLDownloadModule;
import com.galdanex.fanli.weex.module.event.WXEventModule;
import com.galdanex.fanli.weex.module.image.ImageUtilModule;
import com.galdanex.fanli.weex.module.location.XLAMapModule;
import com.galdanex.fanli.weex.module.log.XLLogModule;
import com.galdanex.fanli.weex.module.login.LoginModule;
import com.galdanex.fanli.weex.module.navibar.XLLActivityNavBarSetter;
import com.galdanex.fanli.weex.module.navigator.XLLNavigatorModule;
import com.galdanex.fanli.weex.module.network.XLNetworkModule;
import com.galdanex.fanli.weex.module.permission.PermissionModule;
import com.galdanex.fanli.weex.module.qrcode.XLQrcodeModule;
import com.galdanex.fanli.weex.module.scan.XLLScanModule;
import com.galdanex.fanli.weex.module.share.XLLShareModule;
import com.galdanex.fanli.weex.module.storage.MMKVModule;
import com.galdanex.fanli.weex.module.storage.XLLStorageModule;
import com.galdanex.fanli.weex.module.wechat.XLWechatModule;

import org.apache.weex.InitConfig;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

/**
 * Starts the Weex engine and registers the app's modules, components and adapters.
 */
public class WeexSDKManager {

    /**
     * Every entry must extend WXModule, because setup's cast is unchecked and can't catch a class
     * of the wrong kind.
     */
    private static final Class<?>[] MODULES = {
            XLLUtilsModule.class, XLLActionModule.class, AlibcLoginModule.class, XLCalendarModule.class,
            XLLClipboard.class, XLLDownloadModule.class, WXEventModule.class, ImageUtilModule.class,
            XLAMapModule.class, XLLogModule.class, LoginModule.class, XLLActivityNavBarSetter.class,
            XLLNavigatorModule.class, XLNetworkModule.class, PermissionModule.class, XLQrcodeModule.class,
            XLLScanModule.class, XLLShareModule.class, MMKVModule.class, XLLStorageModule.class,
            XLWechatModule.class,
    };

    /**
     * Every entry must extend WXComponent, for the same reason as MODULES.
     */
    private static final Class<?>[] COMPONENTS = {
            XLNestParentListComponent.class, XLNestTabBarComponent.class, XLNestViewPagerComponent.class,
            XLNestChildListComponent.class, VideoComponent.class,
    };

    @SuppressWarnings("unchecked")
    public static void setup(Application application) {
        InitConfig config = new InitConfig.Builder()
                .setWebSocketAdapterFactory(XLWebSocketAdapter::new)
                .build();
        // The engine is initialized first, and only then are the module and component classes
        // registered.
        WXSDKEngine.initialize(application, config);
        for (Class<?> module : MODULES) {
            WXSDKEngine.registerModule(getJSName(module), (Class<? extends WXModule>) module);
        }
        for (Class<?> component : COMPONENTS) {
            WXSDKEngine.registerComponent(getJSName(component), (Class<? extends WXComponent>) component);
        }
    }

    /**
     * The name a page uses for a module or component: its class name in lower camel case. The
     * leading capitals are lower-cased, except the last one when it starts a word
     * (XLLUtilsModule → xllUtilsModule, WXEventModule → wxEventModule, MMKVModule → mmkvModule,
     * VideoComponent → videoComponent).
     */
    public static String getJSName(Class<?> clazz) {
        String name = clazz.getSimpleName();
        // Counts the run of capital letters at the start of the name.
        int upper = 0;
        while (upper < name.length() && Character.isUpperCase(name.charAt(upper))) {
            upper++;
        }
        // When the run is longer than one letter and doesn't reach the end, its last capital
        // starts the next word and stays upper case. XLLClipboard has the run XLLC, so 3 letters
        // are lowered, giving xllClipboard. A name made only of capitals, such as ABC, gives abc,
        // and a name starting in lower case is left as it is.
        if (upper > 1 && upper < name.length()) {
            upper--;
        }
        return name.substring(0, upper).toLowerCase() + name.substring(upper);
    }
}
