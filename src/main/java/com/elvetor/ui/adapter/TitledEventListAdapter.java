/*
 * Extends the event list with a header row at position 0 that shows a title, an optional divider
 * text with its own click handler, and a round photo. Every event row sits one position lower than
 * in the base adapter, so row types, counts, binding and the append start all shift by one.
 * Setting the title, divider or photo redraws only the header row.
 */
package com.elvetor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.camera.CircleTransform;
import com.elvetor.controller.EventsController;
import com.squareup.picasso.Picasso;

public class TitledEventListAdapter extends EventsListAdapter {

  private static final int TYPE_HEADER = 0;
  private static final int TYPE_EVENT = 1;

  private String title;

  private View.OnClickListener dividerClickListener;

  private String dividerText;

  private boolean dividerVisible;

  private String photoUrl;

  public TitledEventListAdapter(Context context, String title, EventsController controller, EventListener onClickListener) {
    super(context, controller, onClickListener);
    this.title = title;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    switch (viewType) {
      case TYPE_EVENT:
        holder = super.onCreateViewHolder(parent, viewType);
        break;
      case TYPE_HEADER:
      // Any type other than the event type gets a header holder.
      default:
        holder = new TitleHolder(getInflater().inflate(R.layout.include_logo_title, parent, false));
    }
    return holder;
  }

  @Override protected int startAppendFrom() {
    // Shifts the append notify ranges past the header: with 20 of 50 loaded, row 21 changes from
    // placeholder to event.
    return super.startAppendFrom() + 1;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TitleHolder) {
      TitleHolder titleHolder = (TitleHolder) holder;
      titleHolder.bind(title, dividerText, photoUrl, dividerVisible, dividerClickListener);
    } else {
      // Row 1 binds the base adapter's row 0.
      super.onBindViewHolder(holder, position - 1);
    }
  }

  @Override public int getItemViewType(int position) {
    return position == 0 ? TYPE_HEADER : TYPE_EVENT;
  }

  @Override public int getItemCount() {
    int count = super.getItemCount();
    // The header is added only when there are event rows, so an empty list shows no header.
    return count > 0 ? count + 1 : count;
  }

  public void setTitle(String title) {
    this.title = title;
    notifyItemChanged(0);
  }

  public void setDivider(String dividerText, boolean dividerVisible, View.OnClickListener dividerClickListener) {
    this.dividerText = dividerText;
    this.dividerVisible = dividerVisible;
    this.dividerClickListener = dividerClickListener;
    notifyItemChanged(0);
  }

  public void setPhotoUrl(String url) {
    this.photoUrl = url;
    notifyItemChanged(0);
  }

  static class TitleHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.titleTxt) TextView titleText;
    @Bind(R.id.dividerText) TextView dividerText;
    @Bind(R.id.photoIv) ImageView photoIv;
    /**
     * Stored by bind, so clicks go to the adapter's current divider listener.
     */
    private View.OnClickListener dividerClickListener;

    @OnClick(R.id.dividerText) public void onMyEventsClick() {
      // The listener receives the divider view.
      if (dividerClickListener != null) {
        dividerClickListener.onClick(dividerText);
      }
    }

    public TitleHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    void bind(String title, String dividerText, String photoUrl, boolean dividerVisible, View.OnClickListener dividerClickListener) {
      this.dividerClickListener = dividerClickListener;
      titleText.setText(title);
      // This is the holder field, not the parameter of the same name.
      this.dividerText.setText(dividerText);
      this.dividerText.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
      // Without a URL the photo view keeps whatever image it showed before.
      if (!TextUtils.isEmpty(photoUrl)) {
        // Loaded as a circle, with the launcher icon shown while loading and on error.
        Picasso.with(titleText.getContext())
            .load(photoUrl)
            .transform(new CircleTransform())
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)
            .into(photoIv);
      }
    }
  }
}
