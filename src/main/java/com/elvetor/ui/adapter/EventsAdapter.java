/*
 * Adapts the shared event list to a pager, one page per loaded event plus one extra page that
 * either asks for more events or shows a closing message once all are loaded. After each append,
 * removal or clear it tells the pager to refresh or move, so the pager's position follows the
 * list.
 */
package com.elvetor.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvetor.controller.EventsController;
import com.elvetor.data.model.Event;
import com.elvetor.ui.view.EventPager;
import com.elvetor.ui.view.EventViewHolder;

import java.util.List;

public class EventsAdapter extends EventsListAdapter {

    private static final int TYPE_MESSAGE = 1;

    private static final int TYPE_EVENT = 0;
    private final EventPager eventPager;

    public EventsAdapter(EventPager eventPager, EventsController controller, EventListener onClickListener) {
        super(eventPager.getContext(), controller, onClickListener);
        this.eventPager = eventPager;
    }

    @Override public void appendItems(List<Event> newItems, int itemsTotal, boolean moreThan) {
        super.appendItems(newItems, itemsTotal, moreThan);
        if (!isEmpty()){
            eventPager.update();
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int currentSize = getEventsSize();
        OnLoadMoreListener onLoadMoreListener = getOnLoadMoreListener();
        int itemsTotal = getItemsTotal();
        EventViewHolder eventViewHolder = (EventViewHolder)holder;
        // Past the loaded events while more remain: this page is hidden and triggers the next
        // load.
        if (position >= currentSize && onLoadMoreListener != null && currentSize < itemsTotal){
            eventViewHolder.itemView.setVisibility(View.INVISIBLE);
            onLoadMoreListener.onLoadMore();
        } else {
            eventViewHolder.itemView.setVisibility(View.VISIBLE);
            // With all 50 of 50 loaded, page 50 is the message.
            if (position == itemsTotal){
                eventViewHolder.showMessage();
            } else  {
                eventViewHolder.bind(getItem(position), position, itemsTotal, getEventsController(), isMoreThan());
            }
        }
    }

    @Override public int getItemViewType(int position) {
        return position == getItemsTotal() ? TYPE_MESSAGE : TYPE_EVENT;
    }

    @Override
    public int getItemCount() { //adding message
        final int itemsTotal = getItemsTotal();
        // 20 of 50 loaded gives 21 pages, 50 of 50 gives 51, and a zero total gives none.
        return itemsTotal > 0 ? (Math.min(getEventsSize(), itemsTotal) + 1) : 0;
    }

    @Override public int remove(Event event) {
        // Read before the base removal shrinks the list.
        int lastIndex = getEventsSize() - 1;
        int removedIndex = super.remove(event);
        if (removedIndex == lastIndex){
            // Losing the last page moves to the one before, clamped at 0; on an empty list the -1
            // result also matches and lands on page 0.
            int previousPage = removedIndex - 1;
            if (previousPage < 0){
                previousPage = 0;
            }
            eventPager.setCurrentItem(previousPage, EventPager.PageType.APPEAR);
        } else {
            eventPager.update();
        }
        return removedIndex;
    }

    @Override public void clear() {
        super.clear();
        eventPager.update();
        notifyDataSetChanged();
    }
}
