/*
 * Hosts one fragment, chosen by an int page value in the launching intent, under a toolbar whose
 * title, sub-title and right-side icon buttons are driven through the navigation-bar control
 * methods. onCreate inflates the layout, sets a white status bar with dark icons, loads an icon
 * font and binds the toolbar views, then initPage builds and attaches the fragment. The fragment
 * is added under a fixed tag and kept through a weak reference, and back presses, page properties
 * and activity results are passed on to it. Icon buttons draw glyphs of the loaded font and report
 * clicks to the caller's callback with the identify value under "tag".
 */
package com.galdanex.fanli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ali.auth.third.ui.context.CallbackContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdanex.fanli.R;
import com.galdanex.fanli.base.BaseFragment;
import com.galdanex.fanli.model.SimpleBackPage;
import com.galdanex.fanli.ui.navibar.NaviBarControl;
import com.galdanex.fanli.ui.navibar.XLCallback;
import com.galdanex.fanli.utils.StatusBarCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.weex.WXEnvironment;

/**
 * customise a common fragmentacttivity for the webview
 */
public class BaseWebViewActivity extends BaseActivity implements NaviBarControl {

    /**
     * Intent extra key holding the int value that selects the page; a missing extra reads as 0.
     */
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    public static final String BUNDLE_KEY_DTITLE = "BUNDLE_KEY_DYNAMIC_TITLE";
    /**
     * Fragment tag used when adding the page and again when finding it in onActivityResult.
     */
    private static final String TAG = "FLAG_TAG";

    /**
     * Weak, so this reference alone does not keep the fragment alive; every reader checks get()
     * for null.
     */
    private WeakReference<Fragment> mFragment;
    private TextView mBackButton;
    private TextView mCloseButton;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private TextView mRightButtonMore;
    private TextView mRightButtonOne;
    private ImageButton mRightButtonOneImage;
    private Typeface typeface;
    private ArrayList<Integer> integerArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_webview_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        // Light mode asks for dark status icons, which keeps them readable on the white bar set
        // just above.
        setStatusBarMode("light");
        // Icon font shared by the back, close and right-side buttons, which show its glyphs as
        // text.
        this.typeface = Typeface.createFromAsset(getAssets(), "font/iconfont2.ttf");
        mBackButton = findViewById(R.id.toolbar_btn_back);
        mCloseButton = findViewById(R.id.toolbar_btn_close);
        mTitleTextView = findViewById(R.id.tv_actionbar_title);
        mSubTitleTextView = findViewById(R.id.tv_actionbar_sub_title);
        mRightButtonOne = findViewById(R.id.toolbar_menu_right_one);
        mRightButtonOneImage = findViewById(R.id.toolbar_menu_right_one_image);
        mRightButtonMore = findViewById(R.id.toolbar_menu_right_more);

        if (typeface != null) {
            mBackButton.setTypeface(typeface);
            // A private-use code point that renders as an icon only with the font just set.
            mBackButton.setText("\ue858");
            // Routed through onBackPressed so the fragment gets the first chance to handle the
            // press.
            mBackButton.setOnClickListener(v -> onBackPressed());
        }
        initPage();
    }

    protected void initPage() {
        Intent intent = this.getIntent();
        if (intent == null) {
            throw new RuntimeException("you must provide a page info to display");
        }

        // An intent without the extra yields 0, which is looked up like any other value; no match
        // throws here, outside the try below.
        int value = intent.getIntExtra(BUNDLE_KEY_PAGE, 0);
        SimpleBackPage page = SimpleBackPage.getPageByValue(value);

        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:" + value);
        }

        try {
            // Created reflectively, so the page class needs an accessible no-argument constructor;
            // any failure in this block is rethrown as IllegalArgumentException naming the value.
            Fragment fragment = (Fragment) page.getClz().newInstance();
            Bundle bundle = intent.getBundleExtra("BUNDLE_KEY_ARGS");
            // Arguments come from the "BUNDLE_KEY_ARGS" extra; without it the fragment keeps
            // whatever arguments its constructor set.
            if (bundle != null) {
                try {
                    fragment.setArguments(bundle);
                } catch (Exception e) {
                    // If setArguments is refused, the extras are merged into the fragment's
                    // existing arguments instead.
                    Bundle args = fragment.getArguments();
                    args.putAll(bundle);
                }

            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes any fragment already in the container, so the activity shows a
            // single page.
            ft.replace(R.id.container, fragment, TAG);
            ft.commit();
            mFragment = new WeakReference<>(fragment);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("generate fragment error. by value:" + value);
        }


    }

    /**
     * getPageManProperties
     *
     * @return map properties
     */
    @Override
    protected HashMap<String, String> getPageManProperties() {
        // Returns the fragment's properties only when it is a BaseFragment still in memory and
        // they are non-null; otherwise null, as in the base class.
        if (mFragment != null && mFragment.get() != null && mFragment.get() instanceof BaseFragment) {
            HashMap<String, String> properties = ((BaseFragment) mFragment.get()).getPageManProperties();
            if (properties != null) {
                return properties;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (mFragment == null || mFragment.get() == null || !(mFragment.get() instanceof BaseFragment)) {
            super.onBackPressed();
            return;
        }

        // A true result means the fragment consumed the press; false falls back to the default
        // handling.
        if (!((BaseFragment) mFragment.get()).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go first to the auth library's callback handler, then to the hosted fragment
        // found by its tag.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragMgr = getSupportFragmentManager();
        Fragment frag = fragMgr.findFragmentByTag(TAG);
        frag.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean show() {
        // Both toggles are idempotent and report true even when there is no action bar.
        if (getSupportActionBar() != null && !getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }
        return true;
    }

    @Override
    public boolean hide() {
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
        return true;
    }

    @Override
    public boolean setNavBarTitle(String title, int color, String smallTitle, int smallColor, String identify, XLCallback f) {
        if (title != null) {
            mTitleTextView.setText(title);
            // Colors apply only when negative, that is when the ARGB alpha byte has its high bit
            // set: opaque black 0xFF000000 is negative and applied, while 0 keeps the layout's
            // color.
            if (color < 0) {
                mTitleTextView.setTextColor(color);
            }
        } else {
            // A null title falls back to fixed default text; a null sub-title leaves that view as
            // it was.
            mTitleTextView.setText("示例商城");
        }
        if (smallTitle != null) {
            mSubTitleTextView.setText(smallTitle);
            mSubTitleTextView.setVisibility(View.VISIBLE);
            if (smallColor < 0) {
                mSubTitleTextView.setTextColor(smallColor);
            }
        }
        // Reports false even after updating the views.
        return false;
    }

    /**
     * Items not handled by this activity just return false and leave the bar unchanged.
     */
    @Override
    public boolean setNavBarLeftItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f) {
        return false;
    }

    @Override
    public boolean setNavBarMoreItem(String jsonString) {
        return false;
    }

    @Override
    public boolean setStatusBarMode(String mode) {
        // The light status bar flag exists from API 23 on; earlier devices keep their icons, but
        // the method still returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                // Only the light-status-bar bit is set or cleared; every other system UI flag in
                // vis survives both the OR and the AND with the inverted mask.
                if ("light".equals(mode)) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
        return true;
    }

    @Override
    public boolean setStatusBarColor(String hex) {
        return false;
    }

    @Override
    public boolean hideStatusBar() {
        return false;
    }

    @Override
    public boolean showStatusBar() {
        return false;
    }

    @Override
    public boolean setNavBarRightOneItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f) {
        // Needs the icon font; without it nothing is shown and false is returned.
        if (typeface == null) {
            return false;
        }
        mRightButtonOne.setTypeface(typeface);
        mRightButtonOne.setText(iconText);
        if (color < 0) {
            mRightButtonOne.setTextColor(color);
        }
        // A size of 0 or less keeps the layout's text size.
        if (textSize > 0) {
            mRightButtonOne.setTextSize(textSize);
        }
        mRightButtonOne.setVisibility(View.VISIBLE);
        // Each click builds a fresh map with "tag" set to identify, so the callback can tell which
        // button fired; a null callback makes clicks do nothing.
        mRightButtonOne.setOnClickListener(v -> {
            if (f != null) {
                HashMap<String, String> options = new HashMap<>();
                options.put("tag", identify);
                f.invoke(options);
            }
        });
        return true;
    }

    @Override
    public boolean setNavBarRightOneItem(String url, String identify, XLCallback f) {
        // Made visible before the image arrives; it stays empty if the load fails.
        mRightButtonOneImage.setVisibility(View.VISIBLE);

        // Loaded with the application context from WXEnvironment and started with submit(), so no
        // view target is bound and the drawable is set by hand in the listener.
        Glide.with(WXEnvironment.getApplication()).asDrawable().load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull final Drawable resource, @Nullable Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                // Posted to the UI thread because a submitted request may report on a background
                // thread; returning false lets Glide finish its normal handling.
                runOnUiThread(() -> mRightButtonOneImage.setImageDrawable(resource));
                return false;
            }
        }).submit();

        mRightButtonOneImage.setOnClickListener(v -> {
            if (f != null) {
                HashMap<String, String> options = new HashMap<>();
                options.put("tag", identify);
                f.invoke(options);
            }
        });
        return true;
    }

    @Override
    public boolean setNavBarRightMoreItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f) {
        if (typeface == null) {
            return false;
        }
        // Same rules as the right-one text item: the font is required, and only negative colors
        // and positive sizes are applied.
        mRightButtonMore.setTypeface(typeface);
        mRightButtonMore.setText(iconText);
        if (color < 0) {
            mRightButtonMore.setTextColor(color);
        }
        if (textSize > 0) {
            mRightButtonMore.setTextSize(textSize);
        }
        mRightButtonMore.setVisibility(View.VISIBLE);
        mRightButtonMore.setOnClickListener(v -> {
            if (f != null) {
                HashMap<String, String> options = new HashMap<>();
                options.put("tag", identify);
                f.invoke(options);
            }
        });
        return true;
    }

    @Override
    public boolean setNavigationTransparent(String transparent) {
        return false;
    }

    @Override
    public boolean setStatusBarTransparent(String transparent) {
        return false;
    }

    @Override
    public boolean setNavBarCloseItem(CharSequence iconText, int color, float textSize, String identify, XLCallback f) {
        // Unlike the right-side items, the text size is fixed at 20 whatever textSize says, and a
        // click finishes the activity; f and identify are not used.
        mCloseButton.setTypeface(typeface);
        mCloseButton.setText(iconText);
        mCloseButton.setVisibility(View.VISIBLE);
        if (color < 0) {
            mCloseButton.setTextColor(color);
        }
        mCloseButton.setTextSize(20);
        mCloseButton.setOnClickListener(v -> finish());
        // Reports false although the button is shown.
        return false;
    }


    @Override
    public boolean setNavBarBackGroundColor(String jsonString) {
        return false;
    }

    @Override
    public boolean clearNavBarLeftItem() {
        return false;
    }

    @Override
    public boolean clearNavBarRightItem() {
        return false;
    }

    @Override
    public boolean clearNavBarMoreItem(String tag) {
        return false;
    }

    @Override
    public boolean setLayoutFullScreen(String jsonString) {
        return false;
    }

    @Override
    public boolean setNavBarPaddingTop(int paddingTop) {
        return false;
    }
}
