/*
 * Lists FAQ, notice and license entries as expandable rows. Each row shows a subject, and tapping
 * the row, its arrow or its title toggles the content text and turns the arrow. Rows are tagged
 * with the adapter's page flag, so the shared holder looks up the information views. License rows
 * show a URL instead of a date.
 */
package com.nordalio.vrowser.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nordalio.vrowser.Listener.DataClickEventListener;
import com.nordalio.vrowser.Model.DataInformation;
import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;
import com.nordalio.vrowser.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapterInformation extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MvConfig {

  public List<DataInformation> mItemList = new ArrayList<>();
  private final DataClickEventListener dataClickEventListener;
  private PAGE_DIRECTION mFlag;

  public RecyclerAdapterInformation(PAGE_DIRECTION mFlag, DataClickEventListener dataClickEventListener) {
    this.dataClickEventListener = dataClickEventListener;
    this.mFlag = mFlag;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_information, parent, false);
    view.setTag(mFlag);
    return new RecyclerItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final DataInformation data = mItemList.get(position);
    final RecyclerItemViewHolder item = (RecyclerItemViewHolder) holder;

    item.itemTextView1.setText(data.getSubject());
    item.itemTextView2.setText(data.getContent());
    // Both branches set itemTextView4's visibility because holders are recycled. Without the else
    // branch, a row hidden here for a license would stay hidden when reused for a notice.
    if(data.getInfo_type() == INFO_TYPE.LICENSE){
      item.itemTextView2.setTextSize(12);
      item.itemTextView3.setText(data.getUrl());
      item.itemTextView4.setVisibility(View.GONE);
    }else {
      item.itemTextView4.setText(Utils.switchTypeFromString(data.getUpdated_at()));
      item.itemTextView4.setVisibility(View.VISIBLE);
    }
    item.relativeLayout1.setOnClickListener(v -> {

      v.setEnabled(false);
      // The arrow's rotation doubles as the expanded state, and a negative angle means collapsed.
      // From -90 a tap shows the content and sets the angle to 90; from 90 a tap hides the content
      // and sets it back to -90.
      boolean collapsed = (item.imageView1.getRotation() < 0);
      item.itemTextView2.setVisibility(collapsed ? View.VISIBLE : View.GONE);
      item.imageView1.setRotation(collapsed ? 90 : -90);
      v.setEnabled(true);
    });
    // The arrow and the title forward to the row's handler, so all three targets toggle the same
    // state.
    item.imageView1.setOnClickListener(v -> item.relativeLayout1.callOnClick());
    item.itemTextView1.setOnClickListener(v -> item.relativeLayout1.callOnClick());
  }

  @Override
  public int getItemCount() {
    return mItemList == null ? 0 : mItemList.size();
  }
}
