package com.galdanex.fanli.hippy.module.permission;

/**
 * 权限码对应的系统服务状态，与 Weex 权限模块的相同
 */
class ServiceManager extends com.galdanex.fanli.weex.module.permission.ServiceManager {
}
