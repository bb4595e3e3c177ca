/*
 * Supplies the tips pager with one TipsContentView per page and caches the views in the pager's
 * mPages list, so a page that scrolls back into range reuses its view. The page count comes from
 * the pager's QuickTips. Creating an adapter or notifying a data change empties the cache.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;

import java.util.ArrayList;

class QuickTips$TipsPager$TipsPagerAdapter extends HtcPagerAdapter {
    final QuickTips$TipsPager tipsPager;

    public QuickTips$TipsPager$TipsPagerAdapter(final QuickTips$TipsPager tipspager, final Context context) {
        super();
        this.tipsPager = tipspager;
        // Each new adapter replaces the pager's view cache, so views from an earlier adapter are
        // not reused.
        this.tipsPager.mPages = new ArrayList();
    }

    public void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
        ((HtcViewPager)viewGroup).removeView((View)o);
        // Bitmaps in the pager's static map are keyed by page position; when a page is removed,
        // its entry is recycled and set to null.
        if (QuickTips$TipsPager.mBitMaps != null) {
            final Bitmap bitmap = (Bitmap)QuickTips$TipsPager.mBitMaps.get(n);
            if (bitmap != null) {
                bitmap.recycle();
                QuickTips$TipsPager.mBitMaps.put(n, null);
            }
        }
    }

    public int getCount() {
        // Relies on tipsPager.quickTips already being set.
        return this.tipsPager.quickTips.mPageCount;
    }

    public Object instantiateItem(final ViewGroup viewGroup, final int n) {
        View view;
        // A cached view is reused only when the list already holds an entry at n; otherwise a new
        // view is appended to the end of the list.
        if (this.tipsPager.mPages.size() > n) {
            view = (View)this.tipsPager.mPages.get(n);
        }
        else {
            view = new QuickTips$TipsPager$TipsContentView(this.tipsPager, n, this.tipsPager.getContext());
            this.tipsPager.mPages.add(view);
        }
        ((HtcViewPager)viewGroup).addView(view);
        return view;
    }

    public boolean isViewFromObject(final View view, final Object o) {
        return view == o;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache first makes the pages instantiated next build fresh views.
        this.tipsPager.mPages.clear();
        super.notifyDataSetChanged();
    }
}
