/*
 * Binds and unbinds the current user's alias with the Getui PushManager. It also tags the device
 * with a platform tag and a gender tag. The push callbacks call bindAlias once a client id
 * arrives. unBindAlias reads the uid stored under "user.uid".
 */
package com.galdanex.push;

import com.data.model.HuigouV1UserInfoModel;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.galdanex.app.AppContext;

/**
 * Push帮助类
 */
public class PushHelper {

    /**
     * 绑定用户id(别名)和标签
     */
    public static void bindAlias() {

        AppContext ctx = AppContext.instance();
        HuigouV1UserInfoModel user = ctx.getUserInfo();
        // The numeric id is turned into text by concatenating it with an empty string.
        String uid = user.getId() + "";

        if (uid.length() != 0) {

            String cid = PushManager.getInstance().getClientid(ctx);
            // Binding is skipped until the SDK has issued a client id, so an early call does
            // nothing.
            if (cid != null) {

                // Any gender value other than 1 is tagged "female", including 0 for an unset
                // value.
                String gender = user.getGender() == 1 ? "male" : "female";
                PushManager.getInstance().bindAlias(ctx, uid);

                // Two tags are sent: the fixed platform tag "android" first, then the gender tag.
                String[] tags = new String[] { "android", gender };
                Tag[] tagParam = new Tag[tags.length];
                for (int i = 0; i < tags.length; i++) {
                    Tag t = new Tag();
                    t.setName(tags[i]);
                    tagParam[i] = t;
                }

                PushManager.getInstance().setTag(ctx, tagParam, "selfdefinedserialstring");
            }
        }
    }
    
    public static void setTag() {
        
    }

    /**
     * 取消绑定用户id(别名)
     */
    public static void unBindAlias() {

        // Reads the uid by key rather than from the user model used in bindAlias. A null or empty
        // uid skips the call.
        String uid = AppContext.instance().getUserInfo("user.uid");
        if (uid != null && uid.length() != 0) {
            PushManager.getInstance().unBindAlias(AppContext.instance(), uid, true);
        }
    }
}
