/*
 * Lists the native module classes this provider offers the Hippy engine for its pages, twenty-one
 * in all.
 */
package com.galdanex.fanli.hippy.manager;

import com.galdanex.fanli.hippy.module.Utils.XLLUtilsModule;
import com.galdanex.fanli.hippy.module.action.XLLActionModule;
import com.galdanex.fanli.hippy.module.alibcLogin.AlibcLoginModule;
import com.galdanex.fanli.hippy.module.calendar.XLCalendarModule;
import com.galdanex.fanli.hippy.module.clipboard.XLLClipboard;
import com.galdanex.fanli.hippy.module.config.ConfigModule;
import com.galdanex.fanli.hippy.module.download.XLLDownloadModule;
import com.galdanex.fanli.hippy.module.eventbus.XLLEventBusModule;
import com.galdanex.fanli.hippy.module.image.XLLImageUtilModule;
import com.galdanex.fanli.hippy.module.location.XLAMapModule;
import com.galdanex.fanli.hippy.module.log.XLLogModule;
import com.galdanex.fanli.hippy.module.modal.XLModalModule;
import com.galdanex.fanli.hippy.module.navibar.XLLActivityNavBarSetter;
import com.galdanex.fanli.hippy.module.navigator.XLLNavigatorModule;
import com.galdanex.fanli.hippy.module.permission.XLLPermissionModule;
import com.galdanex.fanli.hippy.module.qrcode.XLQrcodeModule;
import com.galdanex.fanli.hippy.module.scan.XLLScanModule;
import com.galdanex.fanli.hippy.module.share.XLLShareModule;
import com.galdanex.fanli.hippy.module.storage.MMKVModule;
import com.galdanex.fanli.hippy.module.storage.XLLStorageModule;
import com.galdanex.fanli.hippy.module.wechat.XLWechatModule;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供给 Hippy 引擎的自定义 Native 模块
 */
public class CustomAPIProvider implements HippyAPIProvider {

    @Override
    public List<Class<? extends HippyNativeModuleBase>> getNativeModules() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls; a module class left out here is not offered to the engine by this provider.
        List<Class<? extends HippyNativeModuleBase>> modules = new ArrayList<>();
        modules.add(XLLUtilsModule.class);
        modules.add(XLLActionModule.class);
        modules.add(AlibcLoginModule.class);
        modules.add(XLCalendarModule.class);
        modules.add(XLLClipboard.class);
        modules.add(ConfigModule.class);
        modules.add(XLLDownloadModule.class);
        modules.add(XLLEventBusModule.class);
        modules.add(XLLImageUtilModule.class);
        modules.add(XLAMapModule.class);
        modules.add(XLLogModule.class);
        modules.add(XLModalModule.class);
        modules.add(XLLActivityNavBarSetter.class);
        modules.add(XLLNavigatorModule.class);
        modules.add(XLLPermissionModule.class);
        modules.add(XLQrcodeModule.class);
        modules.add(XLLScanModule.class);
        modules.add(XLLShareModule.class);
        modules.add(MMKVModule.class);
        modules.add(XLLStorageModule.class);
        modules.add(XLWechatModule.class);
        return modules;
    }
}
