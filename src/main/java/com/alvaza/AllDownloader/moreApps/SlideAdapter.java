/*
 * PagerAdapter that builds a new ImageView for each page it instantiates and uses that view itself
 * as the page's key object. This lets instantiateItem, destroyItem and isViewFromObject all work
 * on the same object.
 */
package com.alvaza.AllDownloader.moreApps;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page per slide, showing its image; a tap is handed to the OnSliderItemClickListener.
 */
public class SlideAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<SliderItem> items;
    private OnSliderItemClickListener onSliderItemClickListener;
    /**
     * The list is filled on a background thread, so the pager sees new slides only once it is
     * notified; a count that changed before that makes ViewPager throw.
     */
    private int count;

    public interface OnSliderItemClickListener {
        void onSliderClick(View view, SliderItem obj, int pos);
    }

    public SlideAdapter(Context context, List<SliderItem> items) {
        this.mContext = context;
        this.items = items;
        this.count = items.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The count must be updated before super notifies the pager, because the pager reads
        // getCount during that call.
        count = items.size();
        super.notifyDataSetChanged();
    }

    public void setOnSliderItemClickListener(OnSliderItemClickListener listener) {
        this.onSliderItemClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Positions run from 0 to count-1, and count is the list size at the last notification, so
        // the list must not shrink without a notification.
        final SliderItem item = items.get(position);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(mContext).load(item.getImageUrl()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderItemClickListener != null)
                    onSliderItemClickListener.onSliderClick(v, item, position);
            }
        });
        // The page has to be added to the container here; the pager only keeps track of the
        // returned object.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the exact ImageView that instantiateItem returned for the page.
        return view == object;
    }
}
