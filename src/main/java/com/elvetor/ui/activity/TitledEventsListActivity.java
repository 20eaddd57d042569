/*
 * Base screen for a titled, paged list of events. A subclass supplies the title and loadEvents,
 * which requests page currentPage and reports back to this activity as its Callback. Each onStart
 * resets to page 0, clears the adapter and loads. onLoadMore advances the page, success appends
 * the results, and failure steps the page back. Starring and hiding need a login; otherwise
 * registration is started with the event id and action, and onActivityResult replays that action.
 * TitleScrollListener fades the title bar and toolbar title in as the list scrolls.
 */
package com.elvetor.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.controller.EventsController;
import com.elvetor.controller.LoginController;
import com.elvetor.controller.ShareController;
import com.elvetor.data.model.Author;
import com.elvetor.data.model.Event;
import com.elvetor.data.model.Pagination;
import com.elvetor.network.response.EventsResponse;
import com.elvetor.ui.RequestCodes;
import com.elvetor.ui.adapter.EventsListAdapter;
import com.elvetor.ui.adapter.TitledEventListAdapter;
import com.elvetor.ui.decoration.PaddingItemDecoration;
import com.elvetor.ui.view.BarAnimator;
import com.elvetor.ui.view.EmptyRecyclerView;
import com.elvetor.ui.view.EventSnapshotView;
import com.elvetor.ui.view.ShareBar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class TitledEventsListActivity extends BaseActivity
        implements EventsListAdapter.EventListener, Callback<EventsResponse>,
        EventsListAdapter.OnLoadMoreListener, EventsListAdapter.BarProvider,
        ShareController.SnapshotViewProvider {
    /**
     * These views are set by ButterKnife.bind in onCreate and are null before it runs.
     */
    @Bind(R.id.eventsList) EmptyRecyclerView eventsList;
    @Bind(R.id.emptyView) View emptyView;
    @Bind(R.id.titleTxt) TextView titleText;
    @Bind(R.id.toolbarTitleTxt) TextView toolbarTitleText;
    @Bind(R.id.titleBar) View titleBar;
    @Bind(R.id.eventsSnapshotView) EventSnapshotView snapshotView;

    protected TitledEventListAdapter adapter;
    protected LoginController loginController = new LoginController();
    /**
     * Zero-based page index. It is set to 0 in onStart, raised by onLoadMore and lowered again by
     * failure.
     */
    protected int currentPage;
    protected EventsController eventsController;
    protected TitleScrollListener listener;
    /**
     * These are set through setBar and stay null until then. onShare uses them, and
     * dispatchTouchEvent checks the animator for null.
     */
    ShareBar currentShareBar;
    BarAnimator currentBarAnimator;

    /**
     * Kept in a field so reinitTheme can read and restore the scroll position.
     */
    private final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter, which takes it as a constructor argument.
        eventsController = new EventsController(this);
        setContentView(R.layout.activity_titled_events_list);
        // Binding must follow setContentView so the ids can be found.
        ButterKnife.bind(this);
        final String title = getTitleText();
        // The constructor reads the fade dimensions from titleBar's resources, so titleBar must
        // already be bound.
        listener = new TitleScrollListener(titleBar, toolbarTitleText,
                R.dimen.title_fade_start, R.dimen.title_fade_end);
        adapter = new TitledEventListAdapter(this, title, eventsController, this);
        adapter.setOnLoadMoreListener(this);
        eventsList.setLayoutManager(layoutManager);
        eventsList.addItemDecoration(new PaddingItemDecoration(LinearLayoutManager.VERTICAL,
                getResources().getDimensionPixelOffset(R.dimen.event_item_padding)));
        eventsList.setAdapter(adapter);
        eventsList.setEmptyView(emptyView);
        // This scroll listener is removed in onDestroy.
        eventsList.addOnScrollListener(listener);
        titleText.setText(title);
        toolbarTitleText.setText(title);
    }

    @Override protected void onStart() {
        super.onStart();
        // Events are requested every time the activity becomes visible, not only on creation. The
        // list starts again from the first page, so a return does not append it twice.
        currentPage = 0;
        adapter.clear();
        loadEvents();
    }

    /**
     * Must request page currentPage and pass this activity as the callback, so success and failure
     * below run.
     */
    protected abstract void loadEvents();

    @Override public void onClickEvent(Event event) {
        EventDetailsActivity.startActivity(this, event);
    }

    @Override public void onVenueClick(Author venue) {}

    @Override public void onStar(Event event) {
        // A logged-out user is sent to registration with the event id and ACTION_STAR, so
        // onActivityResult can repeat the star afterwards.
        if (!loginController.isLoggedIn()) {
            final Bundle extras = new Bundle();
            extras.putInt(EventsMapActivity.EXTRA_EVENT_ID, event.getId());
            extras.putInt(EventsMapActivity.EXTRA_ACTION, EventsMapActivity.ACTION_STAR);
            RegistrationActivity.startActivity(this, extras);
        } else {
            changeStarEvent(event);
        }
    }

    /**
     * Called from this class's onCreate, before a subclass's own onCreate body runs, so it cannot
     * depend on fields set there.
     */
    protected abstract String getTitleText();

    @Override public EventSnapshotView getSnapshotView() {
        return snapshotView;
    }

    @Override public void setBar(BarAnimator barAnimator, ShareBar shareBar) {
        currentBarAnimator = barAnimator;
        currentShareBar = shareBar;
    }

    @Override public void onShare(Event event) {
        currentShareBar.setEvent(event);
        currentBarAnimator.show();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch the bar does not consume hides it. The touch is still dispatched, so the list
        // receives it too.
        if (currentBarAnimator != null && !currentBarAnimator.consumesEvent(ev)) {
            currentBarAnimator.hide();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void changeStarEvent(final Event event) {
        showLoadingDialog(getString(R.string.please_wait));
        // Toggles the star: a current value of 1 gives false (unstar), and any other value gives
        // true. For example, getStar() 0 → starred true → setStar(1) on success.
        final boolean starred = event.getMe().getStar() != 1;
        eventsController.starEvent(event.getId(), starred, new Callback<Object>() {
            @Override public void success(Object o, Response response) {
                hideLoadingDialog();
                event.getMe().setStar(starred ? 1 : 0);
                // A reload since the request (onStart after a sign-up) holds its own copy.
                final Event shown = adapter.getEventById(event.getId());
                if (shown != null) {
                    shown.getMe().setStar(starred ? 1 : 0);
                }
                // Called after every successful toggle, whether starring or unstarring. The
                // default hook does nothing.
                onEventUnstarred(event);
                adapter.notifyDataSetChanged();
            }

            @Override public void failure(RetrofitError error) {
                hideLoadingDialog();
                processError(error);
            }
        });
    }

    /**
     * Hook for subclasses. The default does nothing.
     */
    public void onEventUnstarred(Event event) {}

    @Override public void onBlock(Event event) {
        // Same pattern as onStar, but with ACTION_HIDE.
        if (!loginController.isLoggedIn()) {
            final Bundle extras = new Bundle();
            extras.putInt(EventsMapActivity.EXTRA_EVENT_ID, event.getId());
            extras.putInt(EventsMapActivity.EXTRA_ACTION, EventsMapActivity.ACTION_HIDE);
            RegistrationActivity.startActivity(this, extras);
        } else {
            hideEvent(event);
        }
    }

    /**
     * As on the map screen: the backend stores the hide, then the event leaves this adapter. A
     * failed request is ignored.
     */
    private void hideEvent(final Event event) {
        // Sent before the request, so it is counted even when hiding fails.
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_dismiss_event);
        eventsController.hideEvent(event.getId(), new Callback<Void>() {
            @Override public void success(Void aVoid, Response response) {
                adapter.remove(event);
            }

            @Override public void failure(RetrofitError error) {}
        });
    }

    @OnClick(R.id.closeBtn) void onCloseClicked() {
        // Close behaves like the back button.
        onBackPressed();
    }

    @Override public void onLoadMore() {
        // The page is advanced before the request. failure undoes the increment.
        currentPage++;
        loadEvents();
    }

    @Override public void success(EventsResponse eventsResponse, Response response) {
        hideLoadingDialog();
        final Pagination pagination = eventsResponse.getPagination();
        // The total and the more-than flag go to the adapter along with the new stories.
        adapter.appendItems(eventsResponse.getStories(), pagination.getTotal(), pagination.isMoreThan());
    }

    /**
     * The page that failed is asked for again the next time the list binds its row.
     */
    @Override public void failure(RetrofitError error) {
        hideLoadingDialog();
        // The guard keeps the page at or above 0. For example, if page 2 fails the page becomes 1,
        // and if page 0 fails it stays 0.
        if (currentPage > 0) {
            currentPage--;
        }
        processError(error);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate.
        eventsList.removeOnScrollListener(listener);
    }

    /**
     * Request code REGISTRATION carrying EXTRA_EVENT_ID replays a star (ACTION_STAR, which is also
     * the default) or a block (ACTION_HIDE); EVENT_DETAILS returns a decline from the details screen.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestCodes.REGISTRATION:
                if (resultCode == RESULT_OK && data != null && data.hasExtra(EventsMapActivity.EXTRA_EVENT_ID)) {
                    // The -1 default is not reached, because hasExtra was checked above.
                    final int eventId = data.getIntExtra(EventsMapActivity.EXTRA_EVENT_ID, -1);
                    Event event = adapter.getEventById(eventId);
                    // An event no longer listed goes by its id, as on the map.
                    if (event == null) {
                        event = new Event(eventId);
                    }
                    final int action = data.getIntExtra(EventsMapActivity.EXTRA_ACTION, EventsMapActivity.ACTION_STAR);
                    if (action == EventsMapActivity.ACTION_STAR) {
                        changeStarEvent(event);
                    } else if (action == EventsMapActivity.ACTION_HIDE) {
                        // Goes through onBlock, which checks the login again before hiding.
                        onBlock(event);
                    }
                }
                break;
            case RequestCodes.EVENT_DETAILS:
                // A decline on the details screen hides the event, as on the map.
                if (resultCode == EventDetailsActivity.RESULT_DECLINE) {
                    onBlock(data.getParcelableExtra(EventDetailsActivity.EVENT_KEY));
                }
                break;
        }
    }

    /**
     * Fades the title bar and a title text in as the list scrolls down. The bar's alpha goes from
     * 0 to 1 over bloom_logo_size pixels. The title's alpha goes from 0 to 1 between
     * titleFadeStart and titleFadeEnd.
     */
    public static class TitleScrollListener extends RecyclerView.OnScrollListener {
        private final View titleBar;
        private final TextView titleText;
        private float titleFadeEnd;
        private float titleFadeStart;
        /**
         * Running sum of every dy since construction, used as the list's distance from the top.
         */
        private int scrollY;
        private final float barFadeHeight;

        public TitleScrollListener(View titleBar, TextView titleText,
                                   int titleFadeStartDimen, int titleFadeEndDimen) {
            this.titleBar = titleBar;
            this.titleText = titleText;
            final Resources resources = titleBar.getResources();
            // getDimension converts the resource values to pixels as floats.
            titleFadeEnd = resources.getDimension(titleFadeEndDimen);
            titleFadeStart = resources.getDimension(titleFadeStartDimen);
            barFadeHeight = resources.getDimension(R.dimen.bloom_logo_size);
        }

        /**
         * The setters convert a dimension resource id to pixels. The new value applies from the
         * next scroll.
         */
        public void setTitleFadeEnd(int titleFadeEndDimen) {
            this.titleFadeEnd = titleBar.getResources().getDimension(titleFadeEndDimen);
        }

        public void setTitleFadeStart(int titleFadeStartDimen) {
            this.titleFadeStart = titleBar.getResources().getDimension(titleFadeStartDimen);
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollY += dy;
            // For example, with barFadeHeight 100 a scrollY of 40 gives bar alpha 0.4, and a
            // scrollY of 150 is capped at 1.
            float part = Math.min(1f, scrollY / barFadeHeight);
            titleBar.setAlpha(part);
            float currentAlpha = titleText.getAlpha();
            if (scrollY > titleFadeStart) {
                // For example, with fade start 100 and end 200, a scrollY of 150 gives title alpha
                // 0.5, and a scrollY of 260 gives 1.
                part = (scrollY - titleFadeStart) / (titleFadeEnd - titleFadeStart);
                part = Math.min(1f, part);
                titleText.setAlpha(part);
            } else if (scrollY < titleFadeStart && (currentAlpha > 0f)) {
                titleText.setAlpha(0f);
            }
        }
    }

    @Override public SparseArray<int[]> getBackgroundAttrMap() {
        // Each entry pairs a theme attribute with the view ids listed for it: the root view, the
        // title bar and the divider text.
        final SparseArray<int[]> backgroundAttrs = new SparseArray<>();
        backgroundAttrs.put(R.attr.eventListBackground, new int[] {R.id.rootView});
        backgroundAttrs.put(R.attr.bloomBackground, new int[] {R.id.titleBar});
        backgroundAttrs.put(R.attr.profileDivider, new int[] {R.id.dividerText});
        return backgroundAttrs;
    }

    @Override public SparseArray<int[]> getSrcAttrMap() {
        final SparseArray<int[]> srcAttrs = new SparseArray<>();
        srcAttrs.put(R.attr.iconClose, new int[] {R.id.closeBtn});
        srcAttrs.put(R.attr.iconSettings, new int[] {R.id.settingsBtn});
        return srcAttrs;
    }

    @Override public SparseArray<int[]> getTextColorAttrMap() {
        final SparseArray<int[]> textColorAttrs = new SparseArray<>();
        textColorAttrs.put(R.attr.bloomTextColor, new int[] {R.id.toolbarTitleTxt, R.id.emptyTxt,
                R.id.titleTxt, R.id.dividerText});
        return textColorAttrs;
    }

    @Override public void reinitTheme() {
        super.reinitTheme();
        // Saves the first visible row and its top offset. Reattaching the adapter recreates the
        // rows under the new theme, and the scroll position is then restored. For example, row 3
        // at top -40 returns to row 3 shifted 40 pixels up.
        final int position = layoutManager.findFirstVisibleItemPosition();
        final View topView = layoutManager.findViewByPosition(position);

        int offset = 0;
        // With no visible row the view is null, and the offset stays 0.
        if (topView != null) {
            offset = topView.getTop();
        }

        eventsList.setAdapter(null);
        eventsList.setAdapter(adapter);
        layoutManager.scrollToPositionWithOffset(position, offset);
    }
}
