/*
 * Holds the child views of one list row for several pages, filling only the fields that the row's
 * page uses. The adapter must set the row view's tag to a PAGE_DIRECTION before it constructs the
 * holder. The constructor reads that tag and looks up the matching subset of views by id. Fields
 * not looked up for that page stay null, so an adapter should touch only those its page sets.
 */
package com.nordalio.vrowser.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.R;

/**
 * 리사이클러뷰 뷰 홀더
 */
public class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements MvConfig {

  // common
  public RelativeLayout relativeLayout1;
  public ImageView imageView1;
  public TextView itemTextView1;

  // 공지
  public TextView itemTextView2;

  // 대단위$카테고리 공통 CardView
  public CardView cardView1;

  // 공지
  public TextView itemTextView3;
  public TextView itemTextView4;

  public RelativeLayout container;

  public RelativeLayout relativeLayout2;
  public RecyclerView recyclerView;

  public LinearLayout linearLayout1;
  public ImageView imageView2;
  public TextView itemTextView5;
  public TextView itemTextView6;
  public CheckBox checkBox1;
  public TextView itemTextView7;
  public ImageView imageView3;
  public TextView itemTextView8;
  public ImageView imageView4;
  public TextView itemTextView9;

  public TextView itemTextView10;
  public LinearLayout linearLayout6;

  public RelativeLayout relativeLayout3;
  public RelativeLayout relativeLayout4;
  public RelativeLayout relativeLayout5;
  public RelativeLayout relativeLayout6;

  public TextView itemTextView11;

  public RecyclerItemViewHolder(View itemView) {
    super(itemView);

    // MvConfig 통해서 어뎁터 업로드어뎁터등에서 여기서 페이지구분
    PAGE_DIRECTION flag = (PAGE_DIRECTION) itemView.getTag();
    // Because the tag read above is cast and switched on, a missing tag throws a
    // NullPointerException and a tag of another type throws a ClassCastException. A page with no
    // case here leaves every field null.
    switch (flag) {
      // CATEGORIES rows get the title and the clickable container, which RecyclerAdapterCategories
      // uses for the highlight and the click handler.
      case CATEGORIES:
        this.itemTextView1 = itemView.findViewById(R.id.itemTextView1);
        this.relativeLayout1 = itemView.findViewById(R.id.relativeLayout1);
        break;
      case CATEGORY:
        this.itemTextView1 = itemView.findViewById(R.id.itemTextView1);
        this.cardView1 = itemView.findViewById(R.id.cardView1);
        break;
        // 미디어 리스트 혹은 미디어 설치
      case FRAGMENT_MEDIA:
        this.itemTextView1 = itemView.findViewById(R.id.itemTextView1);
        this.imageView1 = itemView.findViewById(2131296376);
        this.cardView1 = itemView.findViewById(R.id.cardView1);
        break;
      // INFORMATION rows need the arrow, title, content, URL, date and container views, all of
      // which RecyclerAdapterInformation binds and toggles.
      case INFORMATION:
        this.imageView1=itemView.findViewById(R.id.imageView1);
        this.itemTextView1 = itemView.findViewById(R.id.itemTextView1);
        this.itemTextView2 = itemView.findViewById(R.id.itemTextView2);
        this.itemTextView3 = itemView.findViewById(R.id.itemTextView3);
        this.itemTextView4 = itemView.findViewById(R.id.itemTextView4);
        this.relativeLayout1 = itemView.findViewById(R.id.relativeLayout1);
        break;
    }
  }
}
