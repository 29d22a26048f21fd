// Stand-in for BasePopup 2.x's BasePopupWindow (razerdp.basepopup), backed by
// android.widget.PopupWindow. The subclass builds its view in onCreateContentView(), which is
// called once, on first show.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private int popupGravity = Gravity.CENTER;
    private View contentView;

    public BasePopupWindow(Context context) {
        this.activity = findActivity(context);
        this.popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Nothing dims the screen behind the popup in this stub, while BasePopup by default lays a
        // translucent mask behind it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("BasePopupWindow needs an Activity context");
        }
        return (Activity) context;
    }

    public abstract View onCreateContentView();

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
    }

    public Activity getContext() {
        return activity;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.popupGravity = gravity;
        return this;
    }

    public void showPopupWindow() {
        if (contentView == null) {
            contentView = onCreateContentView();
            popupWindow.setContentView(contentView);
        }
        if (activity.isFinishing() || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), popupGravity, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
