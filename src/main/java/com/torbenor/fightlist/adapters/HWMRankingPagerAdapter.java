/*
 * Pager adapter that shows each view of a given list as one page, holding the list as passed. The
 * views are added to and removed from the container as the pager asks.
 */
package com.torbenor.fightlist.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Shows the given views as the pages, in list order (friends then general in HWMRankingView).
 */
public class HWMRankingPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public HWMRankingPagerAdapter(Context context, List<View> views) {
        // The list is kept by reference; after it changes, notifyDataSetChanged must be called.
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        // Returns the view itself as the page key, matching the identity check in
        // isViewFromObject.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
