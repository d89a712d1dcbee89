/*
 * Shows category names in a list, colors the selected category and reports taps to a listener.
 * Each inflated row is tagged with the adapter's page flag, so RecyclerItemViewHolder looks up
 * only the views that page needs. onBindViewHolder then fills the text and color from mItemList
 * and from GlobalApplication's selected id. The owner fills the public mItemList and notifies the
 * adapter itself.
 */
package com.nordalio.vrowser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalio.vrowser.GlobalApplication;
import com.nordalio.vrowser.Listener.DataClickEventListener;
import com.nordalio.vrowser.Model.DataCategories;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapterCategories extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MvConfig {
  public List<DataCategories> mItemList = new ArrayList<>();
  private final DataClickEventListener dataClickEventListener;
  private PAGE_DIRECTION mFlag;
  private Context context;

  public RecyclerAdapterCategories(PAGE_DIRECTION mFlag, DataClickEventListener dataClickEventListener) {
    this.dataClickEventListener = dataClickEventListener;
    this.mFlag = mFlag;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Kept for the color lookups in onBindViewHolder, which runs only after a holder has been
    // created here.
    context = parent.getContext();
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_categories, parent, false);
    // Must be set before the holder constructor runs, because the constructor reads this tag to
    // choose which views to find.
    view.setTag(mFlag);
    return new RecyclerItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final DataCategories data = mItemList.get(position);
    final RecyclerItemViewHolder item = (RecyclerItemViewHolder) holder;

    item.itemTextView1.setText(data.getCategory_name());

    // getSelectCategoryId resets the selection to 0 when no loaded category has the stored id, so
    // a stale selection falls back to 0 instead of matching a removed id.
    if(data.getId()==GlobalApplication.getSelectCategoryId()){
      item.itemTextView1.setTextColor(context.getResources().getColor(R.color.vr1));
    }else{
      item.itemTextView1.setTextColor(context.getResources().getColor(R.color.black));
    }
    item.relativeLayout1.setTag(data.getId());
    item.relativeLayout1.setOnClickListener(v -> {
      // The row is disabled only while the listener runs synchronously, which blocks a re-entrant
      // click during that call. The event is always sent as CATEGORY, whatever mFlag is.
      v.setEnabled(false);
      dataClickEventListener.onClickEvent(PAGE_DIRECTION.CATEGORY, data.getId(), true);
      v.setEnabled(true);
    });
  }

  @Override
  public int getItemCount() {
    return mItemList == null ? 0 : mItemList.size();
  }

}
