/*
 * Pager adapter that serves the home activity's prebuilt pagerViews list. Each page's key object
 * is the view itself. The view is added to the pager when the page is instantiated and removed
 * when it is destroyed.
 */
package com.teltalia.padtool.inject;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class HomePagerAdapter extends PagerAdapter {
    final MGXHomeActivity activity;

    HomePagerAdapter(MGXHomeActivity mGXHomeActivity) {
        this.activity = mGXHomeActivity;
    }

    @Override
    public final int getCount() {
        return this.activity.pagerViews.size();
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup viewGroup, int i, @NonNull Object obj) {
        viewGroup.removeView(this.activity.pagerViews.get(i));
    }

    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup viewGroup, int i) {
        viewGroup.addView(this.activity.pagerViews.get(i));
        return this.activity.pagerViews.get(i);
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        // This check works because instantiateItem returns the page view as the key, so an
        // identity comparison matches the two.
        return view == obj;
    }
}
