/*
 * Shows a server-paged list in a list view and drives its loading through the state held in
 * mState. onViewCreated wires the list and the error layout and starts the first load. requestData
 * then chooses between the page cache and sendRequestData, which subclasses fill by calling
 * getRemoteList. A server reply is parsed by parseList, cached under the current page's key and
 * passed to executeOnLoadDataSuccess, which sets mState from the page's size. onScroll asks for
 * the next page only while mState is STATE_NONE, and a failure goes to executeOnLoadDataError,
 * which steps the page number back.
 */
package com.galdanex.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.data.ListEntity;
import com.data.api.HuigouV1ListGetAPIService;
import com.galdanex.api.ApiClientHelper;
import com.galdanex.cache.CacheManager;
import com.galdanex.fanli.R;
import com.galdanex.ui.EmptyLayout;
import com.galdanex.utils.TDevice;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A paged list loaded from the server. Subclasses build the request in sendRequestData (calling
 * getRemoteList), parse a page in parseList and draw rows with their adapter. Pages start at 1;
 * the next page loads when the list is scrolled to its end after a full page. Each page is cached
 * and read back when the device is offline.
 */
public abstract class BaseListFragment extends BaseTabFragment
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The 1-based page to load next; it names the cache file through getCacheKey and is stepped
     * back when a load-more fails.
     */
    protected int mCurrentPage = 1;
    protected ListBaseAdapter mAdapter;
    protected EmptyLayout mErrorLayout;
    protected AbsListView mListView;

    protected int getLayoutId() {
        return R.layout.fragment_old_listview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.listview);
        mErrorLayout = view.findViewById(R.id.error_layout);
        mErrorLayout.setNoDataContent(getNoDataTextTitleRes(), getNoDataButtonTitle(), getNoDataImageRes());
        // Tapping the error layout reloads from page 1 as a refresh, so requestData goes to the
        // server even when offline instead of reading the cache.
        mErrorLayout.setOnLayoutClickListener(v -> {
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            requestData(true);
        });
        // The adapter is kept on the fragment, so a recreated view reuses the same instance rather
        // than building a new one.
        if (mAdapter == null) {
            mAdapter = getListAdapter();
        }
        setUpList(mListView, mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The first load is not a refresh, so when offline it can be served from the cache.
        if (requestDataIfViewCreated()) {
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            requestData(false);
        }
    }

    /** Puts the adapter on the list; the list carries one header row, so item n is position n+1. */
    protected void setUpList(AbsListView list, ListAdapter adapter) {
        ((ListView) list).addHeaderView(new View(getActivity()));
        ((ListView) list).setAdapter(adapter);
    }

    protected abstract ListBaseAdapter getListAdapter();

    protected abstract String getCacheKeyPrefix();

    protected abstract ListEntity parseList(String response) throws Exception;

    protected abstract ListEntity readList(Serializable seri);

    protected void sendRequestData() {
    }

    /**
     * Return false to keep the view from loading on creation.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    /**
     * A page with fewer rows than this count is taken as the last one.
     */
    protected int getPageSize() {
        return TDevice.getPageSize();
    }

    protected int getNoDataTextTitleRes() {
        return R.string.error_view_no_data;
    }

    protected int getNoDataButtonTitle() {
        return 0;
    }

    protected int getNoDataImageRes() {
        return 0;
    }

    /**
     * For example, prefix "news" on page 2 gives "news_2".
     */
    protected String getCacheKey() {
        return getCacheKeyPrefix() + "_" + mCurrentPage;
    }

    /** Offline and not a refresh: the cached page; otherwise the server's. */
    protected void requestData(boolean isRefresh) {
        // A refresh always goes to the server, and a cache miss while offline falls through to the
        // server request too.
        if (!isRefresh && !TDevice.hasInternet()) {
            Serializable seri = CacheManager.readObject(getActivity(), getCacheKey());
            if (seri != null) {
                executeOnLoadDataSuccess(readList(seri).getList());
                return;
            }
        }
        sendRequestData();
    }

    /** Starts a new search from the first page. */
    public void search(String content) {
        // Only the page counter is reset here; the rows and mState are left unchanged.
        mCurrentPage = 1;
    }

    public boolean isListEmpty() {
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    /**
     * GETs a page from path with the params; a failed request is tried once more on the degraded
     * host.
     */
    protected void getRemoteList(final String path, final Map<String, String> params, final boolean degrade) {
        // degrade is handed to BaseApplication.getRetrofit to pick the client; onFailure calls
        // back in with true.
        Call<JsonObject> call = BaseApplication.getRetrofit(degrade).create(HuigouV1ListGetAPIService.class)
                .getList(ApiClientHelper.getUserAgent(), path, params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The fragment is detached, so there is no view to update and no context for the
                // cache.
                if (getActivity() == null) {
                    return;
                }
                try {
                    // Any exception from parseList is reported as a load error instead of leaving
                    // the callback.
                    ListEntity list = parseList(String.valueOf(response.body()));
                    // The page is cached under the key for mCurrentPage as it stands when the
                    // reply arrives.
                    new SaveCacheTask(getActivity(), list, getCacheKey()).execute();
                    executeOnLoadDataSuccess(list.getList());
                } catch (Exception e) {
                    executeOnLoadDataError(e.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A first failure retries once with degrade set; only the retry's failure is
                // shown, and only while the fragment is attached.
                if (!degrade) {
                    getRemoteList(path, params, true);
                } else if (getActivity() != null) {
                    executeOnLoadDataError(t.toString());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void executeOnLoadDataSuccess(List<?> data) {
        // A refresh or a first page replaces the rows; any later page is appended.
        if (mState == STATE_REFRESH || mCurrentPage == 1) {
            mAdapter.clear();
        }
        mAdapter.addData(data);
        mErrorLayout.setErrorType(mAdapter.getCount() == 0 ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
        // With a page size of 20, a page of 20 rows leaves STATE_NONE so scrolling loads more,
        // while 12 rows or null data ends paging with STATE_LOADMORE_END.
        mState = data != null && data.size() >= getPageSize() ? STATE_NONE : STATE_LOADMORE_END;
    }

    protected void executeOnLoadDataError(String error) {
        // A failed load-more returns to the page before it, so the next scroll asks for the same
        // page again: page 3 failing goes back to 2, and the scroll makes it 3 again.
        if (mState == STATE_LOADMORE && mCurrentPage > 1) {
            mCurrentPage--;
        }
        // The error screen only replaces an empty first page; rows already shown stay visible.
        if (mCurrentPage == 1 && isListEmpty()) {
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
        // Back to STATE_NONE so that scrolling can trigger another try.
        mState = STATE_NONE;
    }

    /** No further page: set after a short page. */
    protected static final int STATE_LOADMORE_END = 3;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last visible position reaches the end. Requiring STATE_NONE stops a
        // second request while one is running, after a short page and during a refresh, and an
        // empty list never pages on.
        if (mState == STATE_NONE && !isListEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The page is advanced before the request, so the cache key used when the reply
            // arrives names the new page.
            mCurrentPage++;
            mState = STATE_LOADMORE;
            sendRequestData();
        }
    }

    /** Writes a loaded page to the cache off the main thread. */
    protected static class SaveCacheTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so a pending write does not keep the activity alive; if the context is gone,
         * or the page is null, nothing is written.
         */
        private final WeakReference<Context> mContext;
        private final Serializable seri;
        private final String key;

        public SaveCacheTask(Context context, Serializable seri, String key) {
            mContext = new WeakReference<>(context);
            this.seri = seri;
            this.key = key;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mContext.get() != null && seri != null) {
                CacheManager.saveObject(mContext.get(), seri, key);
            }
            return null;
        }
    }
}
