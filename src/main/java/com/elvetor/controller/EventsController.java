/*
 * Builds signed calls to the events API and supplies map marker drawables and anchors for event
 * categories. Each request method first asks the controller's RequestSigner to generate a
 * signature for an HTTP method and resource path. It then passes that signature and its timestamp
 * to EventsApi with the query, and some methods wrap the caller's callback to do extra work on
 * success. Marker drawables are read from the context's theme attributes in the constructor and
 * again on each resetMarkerDrawables call, and the category lookups index into the arrays it
 * fills.
 */
package com.elvetor.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvetor.R;
import com.elvetor.data.model.Event;
import com.elvetor.network.ApiModule;
import com.elvetor.network.RequestSigner;
import com.elvetor.network.api.EventsApi;
import com.elvetor.network.response.EventsResponse;
import com.elvetor.network.response.SearchResponse;
import com.elvetor.receiver.DayNightManager;
import com.elvetor.ui.activity.BaseActivity;
import com.elvetor.utils.BusEvents;
import com.mapbox.mapboxsdk.views.util.constants.MapViewConstants;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventsController {
    /**
     * Number of marker categories; the attribute list in resetMarkerDrawables holds twice this
     * many entries, the big circles first.
     */
    private static final int CATEGORIES_COUNT = 5;
    /**
     * Anchors a circle marker at the centre of its image.
     */
    private static final PointF MARKER_ANCHOR = new PointF(0.5f, 0.5f);
    /**
     * Anchors the pin horizontally centred and 80 percent of the way down its image; used whenever
     * getPinAnchor does not choose the map library's default.
     */
    private static final PointF PIN_ANCHOR = new PointF(0.5f, 0.8f);

    private final Drawable[] smallCircles = new Drawable[CATEGORIES_COUNT];
    private final Drawable[] bigCircles = new Drawable[CATEGORIES_COUNT];
    private Drawable pinDrawable;
    private final Context context;

    /**
     * One signer serves every request of this controller, and each call reads back the signature
     * and timestamp right after generating them.
     */
    private RequestSigner requestSigner = new RequestSigner();
    private EventsApi eventsApi;

    public EventsController(Context context) {
        this.context = context;
        eventsApi = ApiModule.getInstance().getEventsApi();

        resetMarkerDrawables();
    }

    /**
     * Attributes are resolved against the context's theme, so a repeat call picks up whatever the
     * theme supplies now. The first five entries fill bigCircles and the next five fill
     * smallCircles in the same colour order; for example, index 6 (circleGreenSmall) lands in
     * smallCircles[1].
     */
    public void resetMarkerDrawables() {
        int[] attrs = {R.attr.circleBlue, R.attr.circleGreen, R.attr.circlePurple,
                R.attr.circleRed, R.attr.circleYellow, R.attr.circleBlueSmall,
                R.attr.circleGreenSmall, R.attr.circlePurpleSmall, R.attr.circleRedSmall,
                R.attr.circleYellowSmall};
        TypedArray array = context.obtainStyledAttributes(attrs);
        for (int i = 0; i < attrs.length; i++) {
            if (i < CATEGORIES_COUNT) {
                bigCircles[i] = array.getDrawable(i);
            } else {
                smallCircles[i - CATEGORIES_COUNT] = array.getDrawable(i);
            }
        }
        // A recycled TypedArray must not be read again, so the pin drawable is read from a fresh
        // one.
        array.recycle();

        int[] pinAttrs = {R.attr.pinDrawable};
        array = context.obtainStyledAttributes(pinAttrs);
        pinDrawable = array.getDrawable(0);
        array.recycle();
    }

    /**
     * Maps category IDs 1 to 5 onto smallCircles in a non-sequential order: 1→0, 2→4, 3→2, 4→1,
     * 5→3. By attribute order, category 2 therefore gets circleYellowSmall. Any other ID returns
     * null.
     */
    public Drawable getCategoryMarker(int categoryId) {
        Drawable drawable = null;
        switch (categoryId) {
            case 1:
                drawable = smallCircles[0];
                break;
            case 2:
                drawable = smallCircles[4];
                break;
            case 3:
                drawable = smallCircles[2];
                break;
            case 4:
                drawable = smallCircles[1];
                break;
            case 5:
                drawable = smallCircles[3];
                break;
        }
        return drawable;
    }

    /**
     * Uses the same ID-to-index mapping as getCategoryMarker, but reads bigCircles for the
     * selected state; unknown IDs give null.
     */
    public Drawable getSelectedCategoryMarker(int categoryId) {
        Drawable drawable = null;
        switch (categoryId) {
            case 1:
                drawable = bigCircles[0];
                break;
            case 2:
                drawable = bigCircles[4];
                break;
            case 3:
                drawable = bigCircles[2];
                break;
            case 4:
                drawable = bigCircles[1];
                break;
            case 5:
                drawable = bigCircles[3];
                break;
        }
        return drawable;
    }

    public Drawable getPin() {
        return pinDrawable;
    }

    public static PointF getMarkerAnchor() {
        return MARKER_ANCHOR;
    }

    public PointF getPinAnchor() {
        // The library's default anchor applies only when the context is a BaseActivity and
        // DayNightManager reports day; otherwise PIN_ANCHOR is used.
        return (context instanceof BaseActivity) && !DayNightManager.isNight()?
                MapViewConstants.DEFAULT_PIN_ANCHOR : PIN_ANCHOR;
    }

    public void getEvents(double latitude, double longitude, float radius, int page, long dateStart,
                          long dateEnd, Integer[] categoriesIds, String keyWord, Callback<EventsResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.GET, "events");
        // Category IDs go out as one comma-joined string; for example, {1, 3} becomes "1,3".
        eventsApi.getEvents(requestSigner.getSignature(), requestSigner.getDateTime(),
                latitude, longitude, radius, page, dateStart, dateEnd, TextUtils.join(",", categoriesIds),
                keyWord, callback);
    }

    public void searchEvents(double latitude, double longitude, float radius, long dateStart,
                             long dateEnd, Integer[] categoriesIds, final String keyWord, final Callback<SearchResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.GET, "events");
        // The wrapper stamps the query keyword onto the response before passing it on, so the
        // caller receives the keyword together with its results.
        eventsApi.searchEvents(requestSigner.getSignature(), requestSigner.getDateTime(),
                latitude, longitude, radius, dateStart, dateEnd, TextUtils.join(",", categoriesIds),
                keyWord, true, new Callback<SearchResponse>() {
                    @Override
                    public void success(SearchResponse searchResponse, Response response) {
                        searchResponse.setKeyWord(keyWord);
                        callback.success(searchResponse, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    public void getEventDetails(final int eventId, Callback<Event> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.GET, "stories");
        eventsApi.getEventDetails(requestSigner.getSignature(), requestSigner.getDateTime(),
                eventId, callback);
    }

    public void getVenueEvents(int venueId, int page, Callback<EventsResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.GET, "users");
        eventsApi.getVenueEvents(requestSigner.getSignature(), requestSigner.getDateTime(),
                venueId, page, callback);
    }

    public void getUserEvents(int page, Callback<EventsResponse> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.GET, "users");
        eventsApi.getStarred(requestSigner.getSignature(), requestSigner.getDateTime(), page, callback);
    }

    public void starEvent(final int eventId, final boolean starred, final Callback<Object> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "stories");
        // The analytics event is logged before the request, so it counts attempts whether or not
        // the server call succeeds.
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_star_event);
        // starred is sent as 1 or 0. On success the caller's callback runs first, and then
        // StarEvent is posted on the default EventBus; a failure posts nothing.
        eventsApi.starEvent(requestSigner.getSignature(), requestSigner.getDateTime(),
                eventId, starred? 1 : 0, new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        callback.success(o, response);
                        EventBus.getDefault().post(new BusEvents.StarEvent(eventId, starred));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    public void hideEvent(final int eventId, final Callback<Void> callback) {
        requestSigner.generateSignature(RequestSigner.RequestType.POST, "stories");
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_hide_event);
        // The flag is always sent as 1, so this method can only hide. On success the caller is
        // told first, and then EventHidden is posted on the default EventBus; a failure posts
        // nothing.
        eventsApi.hideEvent(requestSigner.getSignature(), requestSigner.getDateTime(),
                eventId, 1, new Callback<Void>() {
                    @Override
                    public void success(Void o, Response response) {
                        callback.success(o, response);
                        EventBus.getDefault().post(new BusEvents.EventHidden(eventId));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }
}
