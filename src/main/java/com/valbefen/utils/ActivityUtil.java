/*
 * Starts an activity with optional extras and, when the caller is an Activity, applies the slide
 * animation chosen by HybridParamAnimation.
 */
package com.valbefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdanex.fanli.R;
import com.valbefen.param.HybridParamAnimation;

public class ActivityUtil {

    /**
     * 打开页面，bundle 里的值作为 intent extras 传入，并按 animation 加转场动画（null 为 PUSH）
     */
    public static void toSimpleActivity(Context context, Class<?> cls, HybridParamAnimation animation, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and no
        // transition is applied on that path.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Activity activity = (Activity) context;
        activity.startActivity(intent);
        // Null is treated as PUSH; NONE matches no branch, so the system default transition is
        // kept.
        if (animation == null || animation == HybridParamAnimation.PUSH) {
            activity.overridePendingTransition(R.anim.hybrid_right_in, R.anim.hybrid_left_out);
        } else if (animation == HybridParamAnimation.POP) {
            activity.overridePendingTransition(R.anim.hybrid_left_in, R.anim.hybrid_right_out);
        } else if (animation == HybridParamAnimation.PRESENT) {
            activity.overridePendingTransition(R.anim.hybrid_bottom_in, R.anim.hybrid_top_out);
        }
    }
}
