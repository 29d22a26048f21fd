package com.galdanex.fanli.hippy.module.permission;

/**
 * 权限码对应的 Manifest 权限，与 Weex 权限模块的相同
 */
class PermissionUtils extends com.galdanex.fanli.weex.module.permission.PermissionUtils {
}
