/*
 * Web screen that loads the page named in its fragment arguments and shows a title on the nav bar.
 */
package com.galdanex.fanli.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galdanex.fanli.utils.StringUtils;

public class SimpleBackWebViewFragment extends BaseWebViewFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read without a null check, so the fragment needs a bundle; "_tpl" holds
        // the URL and "_title" the title.
        String url = getArguments().getString("_tpl");
        String title = getArguments().getString("_title");

        // A missing title shows a loading placeholder text instead.
        if (title == null) {
            title = "加载中……";
        }
        setTitle(title, null);

        // A null or empty URL loads nothing and leaves the view blank.
        if (!StringUtils.isEmpty(url)) {
            loadUrl(url);
        }

        return rootView;
    }

    private void setTitle(@Nullable String centerTitle, @Nullable String subTitle) {
        // Only the centre title and subtitle vary here; the remaining arguments are fixed.
        setNavBarTitle(centerTitle, 0, subTitle, 0, "title", null);

    }

}
