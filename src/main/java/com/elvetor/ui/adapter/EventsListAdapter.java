/*
 * Keeps a growing, paged list of events for a RecyclerView, wrapping each in an Item that also
 * stores whether its map is shown. Callers append pages together with the server's total, and the
 * adapter shows one extra placeholder row past the loaded events which, when bound, asks the
 * load-more listener for the next page. Local removals are counted and subtracted from the total,
 * so the row count stays consistent without a new total. Subclasses change the row layout through
 * startAppendFrom, getItemCount and onBindViewHolder.
 */
package com.elvetor.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvetor.R;
import com.elvetor.controller.EventsController;
import com.elvetor.data.model.Author;
import com.elvetor.data.model.Event;
import com.elvetor.ui.view.BarAnimator;
import com.elvetor.ui.view.EventViewHolder;
import com.elvetor.ui.view.ShareBar;

import java.util.ArrayList;
import java.util.List;

public class EventsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Item> items = new ArrayList<>();
    private OnLoadMoreListener onLoadMoreListener;
    private EventListener onItemClickListener;
    private final LayoutInflater inflater;
    private final EventsController eventsController;
    /**
     * Events removed here since the last clear; subtracted from itemsTotal.
     */
    private int removedEvents;
    private int itemsTotal;
    private boolean moreThan;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface BarProvider {
        void setBar(BarAnimator barAnimator, ShareBar shareBar);
    }

    public interface EventListener {
        void onClickEvent(Event event);

        void onBlock(Event event);

        void onStar(Event event);

        void onShare(Event event);

        void onVenueClick(Author author);
    }

    public EventsListAdapter(Context context, EventsController controller, EventListener onClickListener) {
        this.eventsController = controller;
        this.onItemClickListener = onClickListener;
        inflater = LayoutInflater.from(context);
    }

    public void appendItems(List<Event> newItems, int itemsTotal, boolean moreThan) {
        // Read before the total changes, so the notify ranges compare the old and new row counts.
        int oldCount = getItemCount();
        this.itemsTotal = itemsTotal;
        this.moreThan = moreThan;
        int start = startAppendFrom();
        if (newItems != null) {
            for (Event newItem : newItems) {
                items.add(new Item(newItem));
            }
        }
        // The first new row replaces the former load-more placeholder, so it is changed, not
        // inserted; the rest of the growth is inserted after the old rows. For example, with 20
        // loaded of 50 and 10 added, row 20 changes and 10 rows (9 events and the new placeholder)
        // are inserted from 21.
        notifyItemRangeChanged(start, oldCount - start);
        notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
    }

    /**
     * Returns the first loaded event with the id, or null, by a linear scan.
     */
    public Event getEventById(int id) {
        for (int i = 0; i < items.size(); i++) {
            Event event = items.get(i).event;
            if (event.getId() == id) {
                return event;
            }
        }
        return null;
    }

    /**
     * Adapter row of the old placeholder that the first appended event takes over; subclasses add
     * the rows they place in front of the events.
     */
    protected int startAppendFrom() {
        return getEventsSize();
    }

    public Event get(int position) {
        return items.get(position).event;
    }

    public int getEventsSize() {
        return items.size();
    }

    public int getItemsTotal() {
        // Example: 50 reported and 2 removed gives 48.
        return itemsTotal - removedEvents;
    }

    public boolean isMoreThan() {
        return moreThan;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(inflater.inflate(R.layout.item_event, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder row: it is bound past the loaded events while more remain, so it hides
        // itself and calls onLoadMore each time it is bound.
        if (position >= items.size() && onLoadMoreListener != null && items.size() < getItemsTotal()) {
            holder.itemView.setVisibility(View.INVISIBLE);
            onLoadMoreListener.onLoadMore();
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            EventViewHolder eventViewHolder = (EventViewHolder)holder;
            eventViewHolder.bind(items.get(position), position, getItemsTotal(), eventsController, moreThan);
        }
    }

    @Override public long getItemId(int position) {
        // Ids follow position, not the event, so they shift after a removal.
        return position;
    }

    @Override public int getItemCount() {
        // One row beyond the loaded events, capped at the total: 20 loaded of 50 gives 21, 50 of
        // 50 gives 50, and a zero total gives 0.
        return Math.min(items.size() + 1, getItemsTotal());
    }

    public void clear() {
        // Resets both counters, so the next append starts from a fresh total.
        itemsTotal = removedEvents = 0;
        items.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public EventsController getEventsController() {
        return eventsController;
    }

    /**
     * Returns the removed index, or -1 when the event is not loaded, which leaves the count as it
     * is.
     */
    public int remove(Event event) {
        int i = positionForEvent(event);
        if (i > -1) {
            // Counted so getItemsTotal shrinks with the list; without it, a removal from a fully
            // loaded list would leave the loaded count below the total and bring back a load-more
            // row.
            removedEvents++;
            items.remove(i);
            notifyDataSetChanged();
        }
        return i;
    }

    /**
     * Index of the first event equal to the given one, or -1.
     */
    public int positionForEvent(Event event) {
        int position = -1;
        int eventsSize = getEventsSize();
        for (int i = 0; i < eventsSize; i++) {
            if (get(i).equals(event)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public static class Item {
        private final Event event;
        private boolean mapVisible;

        Item(Event event) {
            this.event = event;
        }

        public boolean isMapVisible() {
            return mapVisible;
        }

        public void setMapVisible(boolean mapVisible) {
            this.mapVisible = mapVisible;
        }

        public Event getEvent() {
            return event;
        }
    }
}
