// Stand-in for BasePopup's QuickPopupBuilder (razerdp.basepopup): shows a popup from a layout id
// with the click handlers of a QuickPopupConfig.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Imitates only the layout, the config and show() with no anchor; BasePopup's own builder also
 * sets width and height and can show the popup at an anchor view.
 */
public class QuickPopupBuilder {
    private final Context context;
    private int layoutId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.context = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public QuickPopupBuilder contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        this.config = config;
        return this;
    }

    public BasePopupWindow show() {
        final QuickPopupConfig cfg = config;
        BasePopupWindow popup = new BasePopupWindow(context) {
            @Override
            public View onCreateContentView() {
                View view = createPopupById(layoutId);
                for (Map.Entry<Integer, View.OnClickListener> e : cfg.clicks.entrySet()) {
                    View child = view.findViewById(e.getKey());
                    if (child == null) {
                        continue;
                    }
                    final View.OnClickListener listener = e.getValue();
                    final boolean dismiss = Boolean.TRUE.equals(cfg.dismissOnClick.get(e.getKey()));
                    child.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        if (dismiss) {
                            dismiss();
                        }
                    });
                }
                return view;
            }
        };
        popup.setPopupGravity(cfg.gravity);
        popup.showPopupWindow();
        return popup;
    }
}
