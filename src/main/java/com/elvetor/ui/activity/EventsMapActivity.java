/*
 * Shows events around a point on a map, both as markers and as one adapter that feeds a swipeable
 * pager and a list. A location update centres the map. Map moves that pass a threshold, and
 * changes to dates, categories or search, call updateEvents, which fetches a page of events and
 * rebuilds the markers. The markers list keeps the same index order as the adapter, and only the
 * PAGE_SIZE window around the pager position is drawn on the map. Starring and hiding need a
 * login; otherwise they go through registration and resume in onActivityResult.
 */
package com.elvetor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.controller.EventsController;
import com.elvetor.controller.LocationController;
import com.elvetor.controller.LoginController;
import com.elvetor.controller.ShareController;
import com.elvetor.data.PrefsName;
import com.elvetor.data.SharedPref;
import com.elvetor.data.model.Author;
import com.elvetor.data.model.Event;
import com.elvetor.data.model.Pagination;
import com.elvetor.data.model.SearchItem;
import com.elvetor.network.response.EventsResponse;
import com.elvetor.network.response.SearchResponse;
import com.elvetor.ui.RequestCodes;
import com.elvetor.ui.adapter.EventsAdapter;
import com.elvetor.ui.adapter.EventsListAdapter;
import com.elvetor.ui.view.BarAnimator;
import com.elvetor.ui.view.DateFilterView;
import com.elvetor.ui.view.EventPager;
import com.elvetor.ui.view.EventSnapshotView;
import com.elvetor.ui.view.PageListAnimator;
import com.elvetor.ui.view.ShareBar;
import com.elvetor.ui.view.ToolBar;
import com.elvetor.utils.BusEvents;
import com.elvetor.utils.map.ClusterUtil;
import com.elvetor.utils.map.MarkerWrap;
import com.elvetor.utils.map.MathUtil;
import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.events.DelayedMapListener;
import com.mapbox.mapboxsdk.events.MapListener;
import com.mapbox.mapboxsdk.events.RotateEvent;
import com.mapbox.mapboxsdk.events.ScrollEvent;
import com.mapbox.mapboxsdk.events.ZoomEvent;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.MapViewListener;
import com.mapbox.mapboxsdk.views.util.Projection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class EventsMapActivity extends BaseActivity implements LocationController.LocationListener, DateFilterView.OnDateChangedListener, EventPager.Listener, EventsListAdapter.OnLoadMoreListener, EventsListAdapter.BarProvider, ShareController.SnapshotViewProvider, ToolBar.ToolbarHelper {

    /**
     * Zoom changes of this size or less since the last fetch do not refetch: going from 14.0 to
     * 14.2 is ignored, but 14.0 to 14.4 reloads.
     */
    private static final float MIN_ZOOM_DIFF = 0.3f;

    /**
     * Size of the window of markers drawn at once around the pager position, used by updateBounds.
     */
    public static final int PAGE_SIZE = 12;

    /**
     * These extras travel to RegistrationActivity and come back in its result, so the interrupted
     * action can be replayed.
     */
    public static final String EXTRA_EVENT_ID = "extra_event_id";
    public static final String EXTRA_ACTION = "extra_action";
    public static final int ACTION_HIDE = 0;
    public static final int ACTION_STAR = 1;

    /**
     * -1 means nothing has been fetched yet, so the first zoom event always fetches.
     */
    private float lastZoomLevel = -1;
    /**
     * Centre of the last request. It stays null until the first updateEvents, and paging, date
     * changes and search all reuse it instead of the live map centre.
     */
    private LatLng lastMapCenter;
    /**
     * One marker for each loaded event, at the same index as in the adapter, so
     * markers.indexOf(marker) gives a pager position and a pager position gives a marker.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Maps each connector line drawn for a displaced marker to that marker, so the line can be
     * found and removed when its event is hidden.
     */
    private Map<PathOverlay, Marker> overlays = new HashMap<>();
    private ClusterUtil clusterUtil;

    /**
     * Index in markers of the marker showing the selected icon; -1 when none is selected.
     */
    private int highlightedMarkerIndex = -1;
    /**
     * from (inclusive) and to (exclusive) are the adapter positions whose markers are currently on
     * the map.
     */
    private int from;
    private int to;
    /**
     * currentPage is compared with pages - 1, so the last page is pages - 1 and the first is 0.
     */
    private int currentPage;
    private int pages;
    private int touchSlop;

    @Bind(R.id.mapView)
    MapView mapView;
    @Bind(R.id.dateFilter)
    DateFilterView dateFilter;
    @Bind(R.id.eventsPager)
    EventPager eventsPager;
    @Bind(R.id.eventsList)
    RecyclerView eventsList;
    @Bind(R.id.toolBar)
    ToolBar toolBar;
    @Bind(R.id.pageListAnimator)
    PageListAnimator pageListAnimator;
    @Bind(R.id.shareBar)
    ShareBar shareBar;
    @Bind(R.id.barAnimator)
    BarAnimator barAnimator;
    @Bind(R.id.eventsSnapshotView)
    EventSnapshotView eventSnapshotView;

    /**
     * The share bar in use. When view 0 of pageListAnimator is showing, this is the activity's own
     * bar; otherwise it is whatever the list adapter last passed to setBar.
     */
    BarAnimator currentBarAnimator;
    ShareBar currentShareBar;

    private EventsAdapter eventsAdapter;
    private EventsController eventsController;
    private LoginController loginController;
    private LocationController locationController;
    private Marker userMarker;
    /**
     * Distance in pixels the map centre must move, measured on screen, before a scroll triggers a
     * new fetch.
     */
    private int minSlideDiff;
    private SharedPref sharedPref = SharedPref.getUtils();
    private int lineWidth;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), EventsMapActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_map);
        // Must run before any bound field below is used; before this call the view fields are
        // null.
        ButterKnife.bind(this);

        Resources res = getResources();
        int cellSize = res.getDimensionPixelSize(R.dimen.marker_cell_size);
        lineWidth = res.getDimensionPixelSize(R.dimen.marker_line_width);
        minSlideDiff = res.getDimensionPixelSize(R.dimen.map_min_scroll);
        clusterUtil = new ClusterUtil(cellSize);
        loginController = new LoginController();
        eventsController = new EventsController(this);
        locationController = new LocationController(this, this);
        dateFilter.init(getStyle(), this);

        // One adapter backs both the pager and the list, so items, removals and star changes show
        // up in both.
        eventsAdapter = new EventsAdapter(eventsPager, eventsController, this);
        eventsAdapter.setOnLoadMoreListener(this);
        eventsPager.setAdapter(eventsAdapter);
        eventsPager.setPageListener(this);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        eventsList.setAdapter(eventsAdapter);
        eventsList.addOnScrollListener(scrollListener);
        toolBar.setToolBarHelper(this);

        // The saved near-me preference decides what kind of location is first requested. The
        // loading dialog shown by updateLocation stays up until a fast location arrives.
        boolean nearMe = sharedPref.getBoolean(PrefsName.NEAR_ME, false);
        updateLocation(nearMe);
        initMapListeners();
        // Registration lets the bus deliver StarEvent and EventHidden to the onEvent methods; it
        // is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Keeps the star state in step with changes made elsewhere: 1 means starred, 0 not starred.
     * Ids that are not loaded are ignored.
     */
    public void onEvent(BusEvents.StarEvent event) {
        Event e = eventsAdapter.getEventById(event.getEventId());
        if (e != null) {
            e.getMe().setStar(event.isStarred() ? 1 : 0);
            eventsAdapter.notifyDataSetChanged();
            eventsPager.update();
        }
    }

    /**
     * Hides reported elsewhere go through the same path as a user dismissal. A hide made here has
     * already removed its event, so it is not found and nothing more happens.
     */
    public void onEvent(BusEvents.EventHidden event) {
        Event e = eventsAdapter.getEventById(event.getEventId());
        if (e != null) onBlock(e);
    }

    private void initMapListeners() {
        mapView.setMaxZoomLevel(19);
        // Scroll and zoom events pass through a 500 ms delay before these callbacks run, and
        // neither callback does anything while isLoading reports a load in progress.
        mapView.addListener(new DelayedMapListener(new MapListener() {
            @Override
            public void onScroll(ScrollEvent event) {
                Timber.d("map.onScroll " + event);
                if (!isLoading()) {
                    LatLng mapCenter = mapView.getCenter();
                    if (lastMapCenter != null) {
                        Projection projection = mapView.getProjection();
                        PointF screenPosition = projection.toPixels(mapCenter, null);
                        PointF lastPosition = projection.toPixels(lastMapCenter, null);
                        // Both centres are projected at the current zoom, so the threshold is in
                        // screen pixels. Because lastMapCenter only changes on a fetch, small pans
                        // add up: with a 100 px threshold, two 60 px pans in the same direction
                        // trigger a reload.
                        if (MathUtil.getPointsDistance(screenPosition, lastPosition) > minSlideDiff) {
                            updateEvents(mapCenter, true);
                        }
                    } else {
                        updateEvents(mapCenter, true);
                    }
                }
            }

            @Override
            public void onZoom(ZoomEvent event) {
                Timber.d("map.onZoom " + event);
                if (!isLoading()) {
                    LatLng mapCenter = mapView.getCenter();
                    if (lastZoomLevel != -1) {
                        // The zoom is compared with the zoom of the last fetch, not of the last
                        // event, so steps of 0.2 fetch on the second step.
                        if (Math.abs(lastZoomLevel - mapView.getZoomLevel()) > MIN_ZOOM_DIFF) {
                            updateEvents(mapCenter, true);
                        }
                    } else {
                        updateEvents(mapCenter, true);
                    }
                }
            }

            @Override
            public void onRotate(RotateEvent event) {

            }
        }, 500));

        mapView.setMapViewListener(new MapViewListener() {
            @Override
            public void onShowMarker(MapView mapView, Marker marker) {
            }

            @Override
            public void onHideMarker(MapView mapView, Marker marker) {

            }

            @Override
            public void onTapMarker(MapView mapView, Marker marker) {
                Timber.d("map.onTapMarker");
                // Taps on the user's own marker are ignored. The first tap on an event marker
                // brings it into the pager, and a tap on the marker already shown there opens its
                // details.
                if (!marker.equals(userMarker)) {
                    int position = markers.indexOf(marker);
                    if (eventsPager.getCurrentItem() == position) {
                        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_tap_map_event);
                        openEvent((Event) marker.getRelatedObject());
                    } else {
                        eventsPager.setCurrentItem(position, EventPager.PageType.APPEAR);
                    }
                }
            }

            @Override
            public void onLongPressMarker(MapView mapView, Marker marker) {
                Timber.d("map.onLongPressMarker");
            }

            @Override
            public void onTapMap(MapView mapView, ILatLng iLatLng) {
                Timber.d("map.onTapMap");
            }

            @Override
            public void onLongPressMap(MapView mapView, ILatLng iLatLng) {
                Timber.d("map.onLongPressMap");
            }
        });
    }

    /**
     * Puts the selected icon on the marker at position and the plain category icon back on the
     * previous one. Nothing happens for -1 or for the marker already selected. The position must
     * be below markers.size().
     */
    private void selectMarker(int position) {
        if (position != highlightedMarkerIndex && position != -1) {
            if (highlightedMarkerIndex >= 0) {
                Marker marker = markers.get(highlightedMarkerIndex);
                Event event = (Event) marker.getRelatedObject();
                marker.setMarker(eventsController.getCategoryMarker(event.getCategory().getId()));
            }

            Marker marker = markers.get(position);
            highlightedMarkerIndex = position;

            Event event = (Event) marker.getRelatedObject();
            marker.setMarker(eventsController.getSelectedCategoryMarker(event.getCategory().getId()));
            // Removing and adding again places the selected marker after the others in the map's
            // marker list.
            mapView.removeMarker(marker);
            mapView.addMarker(marker);
        }
    }

    /**
     * Every call shows the loading dialog, but onLocationUpdate hides it only for a fast location.
     */
    private void updateLocation(boolean nearMe) {
        showLoadingDialog(getString(R.string.loading_more_blooms));
        locationController.requestLocationUpdate(nearMe);
    }

    @Override
    public void onProfileBtnClick() {
        ProfileActivity.startActivity(this);
    }

    @Override
    public void requestSearch(String text, retrofit.Callback<SearchResponse> callback) {
        // Search uses the centre and filters of the last fetch, together with the radius of the
        // current view.
        eventsController.searchEvents(lastMapCenter.getLatitude(), lastMapCenter.getLongitude(),
                getRadius(), dateFilter.getFrom(), dateFilter.getTo(),
                toolBar.getSelectedCategories(), text, callback);
    }

    @OnClick(R.id.myLocationBtn)
    void onMyLocationBtnClick() {
        updateLocation(true);
    }

    @Override
    public void onLocationUpdate(Location location, boolean fastLocation) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        sharedPref.setUserLocation(latLng);
        if (userMarker == null) {
            userMarker = new Marker(mapView, null, null, latLng);
            updateUserMarker();
            mapView.addMarker(userMarker);
        } else {
            userMarker.setPoint(latLng);
        }
        if (fastLocation) {
            hideLoadingDialog();
            mapView.setCenter(latLng);
            mapView.setZoom(14);
        }
    }

    private void updateUserMarker() {
        userMarker.setMarker(eventsController.getPin());
        userMarker.setAnchor(eventsController.getPinAnchor());
    }

    /**
     * Returns, in kilometres, the distance from the map centre to the nearest edge. On a 1080x600
     * view it measures to the pixel (540, 0), 300 px up; on 600x1080 it measures to (0, 540), 300
     * px left. Location.distanceBetween gives metres, hence the division by 1000.
     */
    private float getRadius() {
        ILatLng borderPoint;
        if (mapView.getMeasuredWidth() > mapView.getMeasuredHeight()) {
            borderPoint = mapView.getProjection().fromPixels(mapView.getMeasuredWidth() / 2, 0);
        } else {
            borderPoint = mapView.getProjection().fromPixels(0, mapView.getMeasuredHeight() / 2);
        }
        ILatLng mapCenter = mapView.getCenter();
        float[] result = new float[1];
        Location.distanceBetween(borderPoint.getLatitude(), borderPoint.getLongitude(),
                mapCenter.getLatitude(), mapCenter.getLongitude(), result);
        return result[0] / 1000;
    }

    /**
     * Records the centre and zoom before the request, so the map listeners compare later moves
     * against this fetch, even while it is still in flight. A reset starts again at page 0, and a
     * next page keeps the currentPage the caller has already raised.
     */
    private void updateEvents(LatLng mapCenter, final boolean resetItems) {
        showLoadingDialog(getString(R.string.loading_more_blooms));
        lastMapCenter = mapCenter;
        lastZoomLevel = mapView.getZoomLevel();
        if (resetItems) {
            currentPage = 0;
        }
        eventsController.getEvents(mapCenter.getLatitude(), mapCenter.getLongitude(),
                getRadius(), currentPage, dateFilter.getFrom(), dateFilter.getTo(),
                toolBar.getSelectedCategories(), toolBar.getSearchKeyword(),
                new Callback<EventsResponse>() {
                    @Override
                    public void success(EventsResponse eventsResponse, Response response) {
                        hideLoadingDialog();
                        // All markers and lines are removed before the result is read, so an empty
                        // result leaves only the user marker on the map.
                        removeMarkersFromMap();
                        List<Event> events = eventsResponse.getStories();
                        if (!events.isEmpty()) {
                            Pagination pagination = eventsResponse.getPagination();
                            currentPage = pagination.getPage();
                            pages = pagination.getPages();
                            if (resetItems) {
                                eventsAdapter.clear();
                                markers.clear();
                            }
                            // The markers are rebuilt from the whole adapter, not only the new
                            // page, so their indexes keep matching adapter positions after an
                            // append.
                            eventsAdapter.appendItems(events, pagination.getTotal(), pagination.isMoreThan());
                            markersFromEvents();
                            updateBounds();
                            showMarkersFor(from, to);
                            selectMarker(eventsPager.getCurrentItem());
                        } else {
                            // An empty page clears the adapter whatever resetItems is.
                            eventsAdapter.clear();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoadingDialog();
                        // A next page that failed is asked for again when the pager comes back to
                        // its end.
                        if (!resetItems) {
                            currentPage--;
                        }
                        processError(error);
                    }
                });
    }

    /**
     * Finds the PAGE_SIZE window holding the pager position. For position 27: window 2, from 24,
     * to min(36, total), so 30 when 30 items exist in total.
     */
    private void updateBounds() {
        int window = eventsPager.getCurrentItem() / PAGE_SIZE;
        from = window * PAGE_SIZE;
        to = Math.min(from + PAGE_SIZE, eventsAdapter.getItemsTotal());
    }

    /**
     * to can exceed the number of loaded events when the total counts items not fetched yet, so
     * the loop stops at markers.size(). The adapter is read at the same index as markers.
     */
    private void showMarkersFor(int from, int to) {
        int max = Math.min(markers.size(), to);
        List<Marker> markersInBounds = new ArrayList<>(max - from);
        for (int i = from; i < max; i++) {
            Marker marker = markers.get(i);
            Event event = eventsAdapter.get(i);
            if (i == highlightedMarkerIndex) {
                marker.setMarker(eventsController.getSelectedCategoryMarker(event.getCategory().getId()));
            } else {
                marker.setMarker(eventsController.getCategoryMarker(event.getCategory().getId()));
            }
            marker.setAnchor(EventsController.getMarkerAnchor());
            markersInBounds.add(marker);
        }
        // Spreading runs before the markers are added, so the connector lines are in the overlays
        // list when the markers are drawn.
        splitMarkers(markersInBounds);
        mapView.addMarkers(markersInBounds);
    }

    /**
     * mapView.clear() also drops the user marker, so it is added back. The connector lines are
     * separate overlays and are removed through the keys of overlays.
     */
    private void removeMarkersFromMap() {
        highlightedMarkerIndex = -1;
        mapView.clearMarkerFocus();
        mapView.clear();
        mapView.addMarker(userMarker);
        mapView.getOverlays().removeAll(overlays.keySet());
        overlays.clear();
    }

    /**
     * The event stored on each marker is what taps and selection read back. The loop stops at
     * getEventsSize(), which counts events only.
     */
    private void markersFromEvents() {
        markers.clear();
        int size = eventsAdapter.getEventsSize();
        for (int i = 0; i < size; i++) {
            Event event = eventsAdapter.get(i);
            double latitude = event.getLocation().getLatitude();
            double longitude = event.getLocation().getLongitude();
            Marker marker = new Marker(mapView, null, null, new LatLng(latitude, longitude));
            marker.setRelatedObject(event);
            markers.add(marker);
        }
    }

    /**
     * ClusterUtil, built with the marker cell size, moves markers that would overlap. Each moved
     * marker gets a gray line from its base position to where it is now drawn, and markers that
     * did not move get no line.
     */
    private void splitMarkers(List<Marker> markers) {
        List<MarkerWrap> markersWithBasePoint = clusterUtil.split(mapView, markers);
        for (MarkerWrap marker : markersWithBasePoint) {
            if (marker.changed()) {
                PathOverlay overlay = new PathOverlay(Color.GRAY, lineWidth);
                overlay.addPoint(marker.getBasePosition());
                overlay.addPoint(marker.getPosition());
                overlay.getPaint().setAntiAlias(true);
                overlays.put(overlay, marker.getMarker());
            }
        }
        // Adds every line in the map, not only the new ones, so callers clear overlays first, as
        // removeMarkersFromMap does.
        mapView.getOverlays().addAll(overlays.keySet());
    }

    @Override
    public void onPageChanged(int position) {
        // Reaching the last item while later pages exist fetches the next page instead of moving
        // the window. For example, with 24 items, position 23, currentPage 1 and pages 3, page 2
        // is requested.
        if (eventsAdapter.getItemCount() - position == 1 && currentPage < pages - 1) {
            currentPage++;
            updateEvents(lastMapCenter, false);
        } else {
            // The window is recomputed only when the position leaves from..to-1. Moving past to
            // does not redraw when to already equals the total.
            if (position < from || (position > to - 1 && to < eventsAdapter.getItemsTotal())) {
                updateBounds();
                redrawMarkers();
            }
            // Positions without a marker, such as adapter items past the loaded events, do not
            // change the selection.
            if (position >= 0 && position < markers.size()) {
                selectMarker(position);
            }
        }
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_swipe_event_page);
    }

    @Override
    public void onLoadMore() {
        currentPage++;
        updateEvents(lastMapCenter, false);
    }

    @Override
    public void setBar(BarAnimator barAnimator, ShareBar shareBar) {
        this.currentShareBar = shareBar;
        this.currentBarAnimator = barAnimator;
    }

    @Override
    public EventSnapshotView getSnapshotView() {
        return eventSnapshotView;
    }

    @Override
    public void onShare(Event event) {
        // Only for page view 0 does the activity choose its own bar. Otherwise it relies on the
        // bar the adapter set through setBar.
        if (pageListAnimator.getCurrentView() == 0) {
            setBar(barAnimator, shareBar);
        }
        currentShareBar.setEvent(event);
        currentBarAnimator.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch outside the open bar hides it, and the touch still goes on to the views.
        if (currentBarAnimator != null && !currentBarAnimator.consumesEvent(ev)) {
            currentBarAnimator.hide();
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnClick(R.id.closeBarBtn)
    void onCloseBarClicked() {
        if (currentBarAnimator != null) {
            currentBarAnimator.hide();
        }
    }

    /**
     * Without a login, the hide is replayed through onActivityResult once registration returns.
     * With a login, the server hides the event first; if that fails the event stays where it is.
     */
    @Override
    public void onBlock(final Event event) {
        if (!loginController.isLoggedIn()) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_EVENT_ID, event.getId());
            args.putInt(EXTRA_ACTION, ACTION_HIDE);
            RegistrationActivity.startActivity(this, args);
        } else {
            eventsController.hideEvent(event.getId(), new Callback<Void>() {
                @Override
                public void success(Void aVoid, Response response) {
                    // An event declined from a search result may not be loaded here.
                    if (eventsAdapter.getEventById(event.getId()) != null) {
                        hideEvent(event);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    /**
     * adapter.remove returns the event's position, and because indexes match, the same slot is
     * dropped from markers. The marker's connector line, if any, is found by its value and
     * removed. The window is then recomputed and redrawn around the new pager position.
     */
    private void hideEvent(Event event) {
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_dismiss_event);
        int position = eventsAdapter.remove(event);
        Marker marker = markers.get(position);
        mapView.removeMarker(marker);
        markers.remove(position);

        if (overlays.containsValue(marker)) {
            PathOverlay overlay = null;
            for (Map.Entry<PathOverlay, Marker> entry : overlays.entrySet()) {
                if (entry.getValue().equals(marker)) {
                    overlay = entry.getKey();
                    break;
                }
            }

            if (overlay != null) {
                mapView.getOverlays().remove(overlay);
                overlays.remove(overlay);
            }

        }
        updateBounds();
        redrawMarkers();
        eventsPager.notifyPageChanged();
    }

    /**
     * Clearing first resets the highlight to -1, so only a later selectMarker brings back the
     * selected icon.
     */
    private void redrawMarkers() {
        removeMarkersFromMap();
        markersFromEvents();
        showMarkersFor(from, to);
    }

    @Override
    public void onStar(final Event event) {
        if (!loginController.isLoggedIn()) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_EVENT_ID, event.getId());
            args.putInt(EXTRA_ACTION, ACTION_STAR);
            RegistrationActivity.startActivity(this, args);
        } else {
            changeStarEvent(event);
        }
    }

    private void changeStarEvent(final Event event) {
        showLoadingDialog(getString(R.string.please_wait));
        // Any value other than 1 counts as unstarred, so the request stars it. The local flag
        // changes only after the server confirms.
        final boolean star = event.getMe().getStar() != 1;
        eventsController.starEvent(event.getId(), star, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideLoadingDialog();
                event.getMe().setStar(star ? 1 : 0);
                eventsAdapter.notifyDataSetChanged();
                eventsPager.update();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoadingDialog();
                processError(retrofitError);
            }
        });
    }

    @Override
    public void onClickEvent(Event event) {
        openEvent(event);
    }

    private void openEvent(Event event) {
        EventDetailsActivity.startActivity(this, event);
    }

    @Override
    public void onVenueClick(Author venue) {
        VenueDetailsActivity.start(this, venue);
    }

    @Override
    public void onDateChanged(long from, long to) {
        // The new dates are read again from dateFilter inside updateEvents, so the arguments here
        // are not needed; the reload stays around the last fetched centre.
        updateEvents(lastMapCenter, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REGISTRATION replays the star or hide that asked for a login, PROFILE reloads after
        // log-out, and EVENT_DETAILS handles a decline.
        switch (requestCode) {
            case RequestCodes.REGISTRATION:
                if (resultCode == RESULT_OK && data != null && data.hasExtra(EXTRA_EVENT_ID)) {
                    int eventId = data.getIntExtra(EXTRA_EVENT_ID, -1);
                    Event event = eventsAdapter.getEventById(eventId);
                    // An event no longer loaded (a reload while registering) goes by its id.
                    if (event == null) {
                        event = new Event(eventId);
                    }
                    // A missing action is treated as a star.
                    int action = data.getIntExtra(EXTRA_ACTION, ACTION_STAR);
                    if (action == ACTION_STAR) {
                        changeStarEvent(event);
                    } else if (action == ACTION_HIDE) {
                        onBlock(event);
                    }
                }
                break;
            case RequestCodes.PROFILE:
                // A log-out result triggers a full reload around the current centre.
                if (resultCode == ProfileActivity.RESULT_LOG_OUT) {
                    updateEvents(mapView.getCenter(), true);
                }
                break;
            case RequestCodes.EVENT_DETAILS:
                // A decline from the details screen hides the event it returns; details opened from
                // a search result return only its id.
                if (resultCode == EventDetailsActivity.RESULT_DECLINE) {
                    Event event = data.getParcelableExtra(EventDetailsActivity.EVENT_KEY);
                    if (event == null) {
                        event = new Event(data.getIntExtra(EventDetailsActivity.EVENT_ID_KEY, -1));
                    }
                    onBlock(event);
                }
                break;
        }
    }

    @Override
    public void onCategoryFilterChanged() {
        // Filter changes reload around the live map centre, unlike date changes.
        updateEvents(mapView.getCenter(), true);
    }

    @Override
    public void onSearchCompete() {
        updateEvents(mapView.getCenter(), true);
    }

    @Override
    public void onSearchItemClick(SearchItem item) {
        // A location result only moves the map. The delayed map listeners then decide whether that
        // move is big enough to fetch.
        switch (item.getType()) {
            case SearchItem.EVENT_TYPE:
                EventDetailsActivity.startActivity(this, item);
                break;
            case SearchItem.VENUE_TYPE:
                VenueDetailsActivity.start(this, item);
                break;
            case SearchItem.LOCATION_TYPE:
                LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                mapView.setCenter(latLng);
                mapView.setZoom(14);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search; the activity closes only when hideSearch reports
        // nothing was closed.
        if (!toolBar.hideSearch()) {
            super.onBackPressed();
        }
    }

    /**
     * Changes the tile style according to isNight, then resets the cached marker images before the
     * user pin and event markers are redrawn, so they take the new images. dateFilter is
     * initialised again with the new style.
     */
    @Override
    public void reinitTheme() {
        super.reinitTheme();
        String mapId = getString(isNight ? R.string.mapbox_map_id_dark : R.string.mapbox_map_id);
        mapView.setTileSource(new MapboxTileLayer(mapId));
        eventsController.resetMarkerDrawables();
        updateUserMarker();
        redrawMarkers();
        pageListAnimator.updateTheme(eventsAdapter);
        toolBar.updateTheme();
        dateFilter.updateTheme();
        dateFilter.init(getStyle(), this);
    }

    /**
     * Each entry pairs a theme attribute with the ids of the views that use it as their
     * background.
     */
    @Override
    public SparseArray<int[]> getBackgroundAttrMap() {
        SparseArray<int[]> backgroundAttrMap = new SparseArray<>();
        backgroundAttrMap.put(R.attr.eventListBackground, new int[]{R.id.listContainer, R.id.emptyView});
        backgroundAttrMap.put(R.attr.bloomBackground, new int[]{R.id.dateFilter, R.id.datePicker});
        backgroundAttrMap.put(R.attr.myLocationDrawable, new int[]{R.id.myLocationBtn});
        backgroundAttrMap.put(R.attr.categoryBarBgColor, new int[]{R.id.rootView, R.id.categoryBar});
        backgroundAttrMap.put(R.attr.toolbarBgColor, new int[]{R.id.toolbar, R.id.searchPanel});
        backgroundAttrMap.put(R.attr.categoryDividerBg, new int[]{R.id.arts, R.id.entertainment, R.id.sports, R.id.foods, R.id.music});
        backgroundAttrMap.put(R.attr.searchFieldBgColor, new int[]{R.id.searchLayout});
        return backgroundAttrMap;
    }

    @Override
    public SparseArray<int[]> getSrcAttrMap() {
        SparseArray<int[]> srcAttrMap = new SparseArray<>();
        srcAttrMap.put(R.attr.toolbarIconProfile, new int[]{R.id.profileBtn});
        srcAttrMap.put(R.attr.toolbarIconCategory, new int[]{R.id.categoryBtn});
        srcAttrMap.put(R.attr.toolbarIconSearch, new int[]{R.id.searchBtn, R.id.searchIcon});
        srcAttrMap.put(R.attr.searchClearText, new int[]{R.id.clearText});
        srcAttrMap.put(R.attr.iconClose, new int[]{R.id.clearFilter});
        return srcAttrMap;
    }

    @Override
    public SparseArray<int[]> getTextColorAttrMap() {
        SparseArray<int[]> textColorAttrMap = new SparseArray<>();
        textColorAttrMap.put(R.attr.searchCancelColor, new int[]{R.id.searchField, R.id.cancelBtn});
        textColorAttrMap.put(R.attr.bloomTextColor, new int[]{R.id.calendarBtn, R.id.label});
        textColorAttrMap.put(R.attr.bloomTextColorInverse, new int[]{R.id.viewToggler});

        return textColorAttrMap;
    }

    /**
     * Initialised as a field, so it exists before onCreate attaches it. A vertical list scroll
     * larger than the touch slop in one callback hides the category bar.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (Math.abs(dy) > touchSlop) {
                toolBar.hideCateogry();
            }
        }
    };
}
