/*
 * Shows search results in a RecyclerView, optionally below a single header row at position 0. Item
 * rows are built from SearchItem values, labelled and given an icon by the item's type, and report
 * clicks through OnItemClickListener. The header flag shifts every item position by one, so
 * getItemCount, getItemViewType and onBindViewHolder all read it together.
 */
package com.elvetor.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elvetor.R;
import com.elvetor.data.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private final Context context;
    private OnItemClickListener onItemClickListener;
    private boolean showHeader;
    private final LayoutInflater inflater;
    /**
     * Read once from the theme's searchItemPin attribute and shared by every item row for location
     * results.
     */
    private Drawable pinDrawable;

    private List<SearchItem> items = new ArrayList<>();

    public SearchListAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        inflater = LayoutInflater.from(context);
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.searchItemPin});
        pinDrawable = ta.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read.
        ta.recycle();
    }

    /**
     * Only stores the flag; the rows change on screen at the next notify, such as from clear,
     * prepend or append.
     */
    public void showHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {
            viewHolder = new VHSearchItem(pinDrawable, context, inflater.inflate(R.layout.item_search, parent, false), onItemClickListener);
        } else if (viewType == TYPE_HEADER) {
            viewHolder = new VHHeader(inflater.inflate(R.layout.item_search_header, parent, false));
        } else
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        return viewHolder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHSearchItem) {
            // With the header shown, row 3 binds item 2.
            SearchItem searchItem = items.get(position - (showHeader ? 1 : 0));
            VHSearchItem searchItemViewHolder = (VHSearchItem)holder;
            searchItemViewHolder.bind(searchItem);
        } else if (holder instanceof VHHeader) {
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only while the header is shown.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return showHeader && position == 0;
    }

    @Override public int getItemCount() {
        int size = items.size();
        // The header adds one row even when there are no items.
        return size + (showHeader ? 1 : 0);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void prepend(List<SearchItem> searchItems) {
        // Inserts the new items before the current ones, keeping their order.
        items.addAll(0, searchItems);
        notifyDataSetChanged();
    }

    public void append(List<SearchItem> searchItems) {
        items.addAll(searchItems);
        notifyDataSetChanged();
    }

    public static class VHHeader extends RecyclerView.ViewHolder {
        public VHHeader(View itemView) {
            super(itemView);
        }
    }

    public static class VHSearchItem extends RecyclerView.ViewHolder {

        @Bind(R.id.icon) ImageView iconView;
        @Bind(R.id.label) TextView labelView;
        @Bind(R.id.timeTxt) TextView timeText;

        private final Context context;
        private OnItemClickListener onItemClickListener;
        private Drawable pinDrawable;

        public VHSearchItem(Drawable pinDrawable, Context context, View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            this.pinDrawable = pinDrawable;
            this.context = context;
            this.onItemClickListener = onItemClickListener;
            ButterKnife.bind(this, itemView);
        }

        public void bind(final SearchItem searchItem) {
            String txt = "";
            // Cleared first because rows are reused and only events set a time.
            timeText.setText("");
            switch (searchItem.getType()) {
                case SearchItem.LOCATION_TYPE:
                    txt = "Location - " + searchItem.getTitle();
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(pinDrawable);
                    // A reused row may still carry an event's category tint.
                    iconView.clearColorFilter();
                    break;
                case SearchItem.EVENT_TYPE:
                    // Category name and title, with the circle tinted in the category color.
                    txt = searchItem.getCategory().getCategoryName() + " - " + searchItem.getTitle();
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.search_item_circle);
                    iconView.setColorFilter(searchItem.getCategory().getColor(context));
                    timeText.setText(searchItem.getAddedAt());
                    break;
                case SearchItem.VENUE_TYPE:
                    txt = "Venue - " + searchItem.getTitle();
                    // Venue and history rows show no icon.
                    iconView.setVisibility(View.GONE);
                    break;
                case SearchItem.HISTORY_TYPE:
                    txt = searchItem.getTitle();
                    iconView.setVisibility(View.GONE);
                    break;
            }
            // Other types leave the label empty and the icon as it was.
            labelView.setText(txt);
            // Set on each bind so a click reports the item currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(searchItem);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SearchItem searchItem);
    }
}
