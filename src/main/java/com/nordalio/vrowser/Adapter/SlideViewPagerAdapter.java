package com.nordalio.vrowser.Adapter;

import androidx.viewpager.widget.PagerAdapter;

import com.nordalio.vrowser.Model.DataMedia;

import java.util.List;

/**
 * PagerAdapter over a media list: one page per item. The list is the caller's own object, so its
 * changes show after notifyDataSetChanged.
 */
public abstract class SlideViewPagerAdapter extends PagerAdapter {

  private final List<DataMedia> mItemList;

  public SlideViewPagerAdapter(List<DataMedia> itemList) {
    this.mItemList = itemList;
  }

  @Override
  public int getCount() {
    // Read on every call, so the page count follows the shared list. A null list throws here.
    return mItemList.size();
  }
}
