/*
 * Supplies the home screen ViewPager with one rounded image per banner model. instantiateItem
 * builds the image, loads the model's picture, adds the image to the container and returns the
 * view itself as the page key. isViewFromObject then compares against that key, and destroyItem
 * removes it. setList swaps in new models and notifies the pager.
 */
package com.galdanex.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.data.model.HuigouV1BannerModel;
import com.galdanex.ui.RoundCornerImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Home banner pages: one picture per banner; a tap reports the banner to the listener.
 */
public class BannerAdapter extends PagerAdapter {

    public interface OnBannerClickedListener {
        void onBannerClicked(HuigouV1BannerModel model);
    }

    private final Context mContext;
    private List<HuigouV1BannerModel> mList;
    private OnBannerClickedListener mListener;

    public BannerAdapter(Context context, List<HuigouV1BannerModel> list) {
        mContext = context;
        // A null list is replaced with an empty one, so getCount and instantiateItem never see
        // null.
        mList = list != null ? list : new ArrayList<>();
    }

    public void setList(List<HuigouV1BannerModel> list) {
        mList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnBannerClickedListener(OnBannerClickedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final HuigouV1BannerModel model = mList.get(position);
        RoundCornerImage image = new RoundCornerImage(mContext);
        image.setImageUrlWithoutZoom(model.getImg());
        // The click handler closes over this page's model, so the listener receives the banner
        // that was shown. mListener is read at tap time, so the listener may be set after pages
        // exist.
        image.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBannerClicked(model);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so after notifyDataSetChanged the pager destroys and
        // rebuilds all pages instead of keeping stale images.
        return POSITION_NONE;
    }
}
