package com.galdanex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTabHost;

import com.galdanex.base.BaseActivity;
import com.galdanex.fanli.R;
import com.galdanex.home.HomeFragment2;
import com.galdanex.my.MyFragment;

/**
 * The older version's home: a tab host with the home page and the "me" page. Remembers the tab
 * shown before the current one, so a page can return to it.
 */
public class MainActivity extends BaseActivity {

    private FragmentTabHost mTabHost;
    private int mLastIndex;
    private int mCurrentIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_old_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(getString(R.string.main_tab_home)),
                HomeFragment2.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("my").setIndicator(getString(R.string.main_tab_my)),
                MyFragment.class, null);
        mTabHost.setOnTabChangedListener(tabId -> {
            mLastIndex = mCurrentIndex;
            mCurrentIndex = mTabHost.getCurrentTab();
        });
    }

    public FragmentTabHost getTabHost() {
        return mTabHost;
    }

    public int getTabHostLastIndex() {
        return mLastIndex;
    }
}
