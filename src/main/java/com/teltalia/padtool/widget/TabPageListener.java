/*
 * Keeps the tab button colors in step with the pager. When a page is selected, the previous tab
 * goes back to rock_blue, and the button at the same child index turns holo_green_dark and becomes
 * the selected tab. Scroll callbacks are ignored.
 */
package com.teltalia.padtool.widget;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.teltalia.padtool.R;

final class TabPageListener implements ViewPager.OnPageChangeListener {
  private final TabBar tabs;

  public TabPageListener(TabBar tabs) {
    super();
    this.tabs = tabs;
  }

  @Override
  public final void onPageScrollStateChanged(int state) {

  }

  @Override
  public final void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {

  }

  @Override
  public final void onPageSelected(int position) {
    // This is null before the first selection, so no tab is reset then.
    if (tabs.selectedTab != null) {
      tabs.selectedTab.setTextColor(tabs.context.getResources().getColor(R.color.rock_blue));
    }
    // Relies on the child order in tabContainer matching the page order.
    Button btn = (Button)tabs.tabContainer.getChildAt(position);
    btn.setTextColor(tabs.context.getResources().getColor(R.color.holo_green_dark));
    tabs.selectedTab = (Button)tabs.tabContainer.getChildAt(position);
  }
}
