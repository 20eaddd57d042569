/*
 * Displays one event's cover photo or location map along with its title, text, author, date and
 * star state. The user can flip between photo and map, star the event, decline it, or open the
 * author or more info. onCreate takes a parcelled Event and calls init at once, or, given only an
 * id, fetches the event with the activity itself as callback, and success then calls init. The
 * star state is kept in step both by local toggles and by StarEvent messages on the EventBus,
 * which the activity listens to from creation to destruction. A theme change rebuilds the
 * attribute-mapped styles, the map tiles and the marker drawable in reinitTheme.
 */
package com.elvetor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.controller.EventsController;
import com.elvetor.controller.LoginController;
import com.elvetor.controller.ShareController;
import com.elvetor.data.model.Event;
import com.elvetor.data.model.Location;
import com.elvetor.data.model.SearchItem;
import com.elvetor.ui.RequestCodes;
import com.elvetor.ui.animation.RotateAnimator;
import com.elvetor.ui.view.EventSnapshotView;
import com.elvetor.ui.view.ShareBar;
import com.elvetor.ui.view.ShareView;
import com.elvetor.utils.BusEvents;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows one event, either passed whole or loaded by id, and serves as the Retrofit callback for
 * that load. Callers start it with request code EVENT_DETAILS and get back RESULT_OK-style codes or
 * RESULT_DECLINE.
 */
public class EventDetailsActivity extends BaseActivity implements ShareController.SnapshotViewProvider, Callback<Event> {
    /**
     * onCreate checks EVENT_KEY first and only falls back to EVENT_ID_KEY, an int id, when no
     * parcelled Event is present.
     */
    public static final String EVENT_KEY = "event_key";
    public static final String EVENT_ID_KEY = "event_id_key";
    /**
     * onDeclineClick sets this result and returns the starting intent with it, so its extras go
     * back to the caller.
     */
    public static int RESULT_DECLINE = 404;

    @Bind(R.id.toolBar)
    View toolBar;

    @Bind(R.id.animationContainer)
    ViewGroup animationContainer;
    @Bind(R.id.switchBtn)
    ImageView switchBtn;
    @Bind(R.id.addressLabel)
    TextView addressTv;
    @Bind(R.id.map)
    MapView mapView;
    @Bind(R.id.photo)
    ImageView photoIv;
    @Bind(R.id.venueTv)
    TextView venueTv;
    @Bind(R.id.dateTv)
    TextView dateTv;
    @Bind(R.id.starBtn)
    ImageView starBtn;
    @Bind(R.id.titleTv)
    TextView titleTv;
    @Bind(R.id.contentTv)
    TextView contentTv;
    @Bind(R.id.shareBar)
    ShareBar shareBar;
    @Bind(R.id.eventsSnapshotView)
    EventSnapshotView snapshotView;

    /**
     * Flips animationContainer between photo and map. It is built in onCreate after binding,
     * because it needs the bound container.
     */
    private RotateAnimator flipAnimation;
    /**
     * True while a flip runs. It blocks a second flip until onAnimationEnd clears it.
     */
    private boolean inProgress;
    /**
     * Tracks which face the flip currently shows. It starts false, which matches the photo shown
     * first when a cover exists.
     */
    private boolean mapVisible;
    private EventsController eventController;
    private Event event;
    private Location location;
    private Marker marker;
    private LoginController loginController;
    /**
     * Set when there is no cover URL or the cover fails to load. The map is then the only face,
     * and onSwitchViewClick does nothing.
     */
    private boolean onlyMap;


    /**
     * Passes only the id, so the full Event is fetched in onCreate.
     */
    public static void startActivity(Activity activity, SearchItem shortEvent) {
        Intent intent = new Intent(activity, EventDetailsActivity.class);
        intent.putExtra(EVENT_ID_KEY, shortEvent.getId());
        activity.startActivityForResult(intent, RequestCodes.EVENT_DETAILS);
    }

    /**
     * Passes the whole Event, so no network load is needed.
     */
    public static void startActivity(Activity activity, Event event) {
        Intent intent = new Intent(activity, EventDetailsActivity.class);
        intent.putExtra(EVENT_KEY, event);
        activity.startActivityForResult(intent, RequestCodes.EVENT_DETAILS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        // Binding has to come before anything below touches a bound view, including the
        // RotateAnimator.
        ButterKnife.bind(this);
        flipAnimation = new RotateAnimator(animationContainer);
        eventController = new EventsController(this);
        loginController = new LoginController();
        // The map is display-only, so all touches are consumed.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // A missing EVENT_KEY yields null, which chooses the fetch path. A missing id then falls
        // back to -1, which is passed to getEventDetails unchanged.
        event = getIntent().getParcelableExtra(EVENT_KEY);

        if (event == null) {
            showLoadingDialog(getString(R.string.please_wait));
            // The activity is its own Callback<Event>, so the reply arrives in success or failure
            // below.
            eventController.getEventDetails(getIntent().getIntExtra(EVENT_ID_KEY, -1), this);
        } else {
            init();
        }
        // Registration happens on both paths, so StarEvent messages can arrive while loading.
        // onEvent ignores them until event is set.
        EventBus.getDefault().register(this);
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_open_event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Applies a star change from the bus only when its id matches the event shown here.
     */
    public void onEvent(BusEvents.StarEvent starEvent) {
        if (event != null && event.getId() == starEvent.getEventId()) {
            starBtn.setSelected(starEvent.isStarred());
        }

    }

    /**
     * Fills every view from event, which must already be set. It is called either from onCreate or
     * from success.
     */
    private void init() {
        shareBar.setEvent(event);
        int color = event.getCategory().getColor(this);
        toolBar.setBackgroundColor(color);
        setStatusBarColor(color);
        // Only a star value of exactly 1 shows as starred; any other value shows unstarred.
        starBtn.setSelected(event.getMe().getStar() == 1);
        location = event.getLocation();
        addressTv.setText(location.getAddress());
        venueTv.setText(event.getAuthor().getName());
        dateTv.setText(event.getStats().getAddedAt());
        titleTv.setText(event.getTitle());
        contentTv.setText(event.getContent());

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mapView.setCenter(latLng);
        mapView.setZoom(17);
        marker = new Marker(mapView, null, null, latLng);
        marker.setMarker(eventController.getCategoryMarker(event.getCategory().getId()));
        marker.setAnchor(EventsController.getMarkerAnchor());
        mapView.addMarker(marker);
        // Without a cover, the map is shown for good and onlyMap blocks flipping. With a cover,
        // the photo shows first while Picasso loads it under a loading dialog.
        if (TextUtils.isEmpty(event.getCoverUrl())) {
            onlyMap = true;
            mapView.setVisibility(View.VISIBLE);
            photoIv.setVisibility(View.INVISIBLE);
        } else {
            mapView.setVisibility(View.INVISIBLE);
            photoIv.setVisibility(View.VISIBLE);
            showLoadingDialog(getString(R.string.please_wait));
            Picasso.with(this).load(event.getCoverUrl()).into(photoIv, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    hideLoadingDialog();
                }

                @Override
                public void onError() {
                    // A failed cover load falls back to the same map-only state as a missing URL,
                    // and it still closes the dialog.
                    onlyMap = true;
                    mapView.setVisibility(View.VISIBLE);
                    photoIv.setVisibility(View.INVISIBLE);
                    hideLoadingDialog();
                }
            });

        }
    }

    @OnClick(R.id.closeBtn)
    void onCloseClick() {
        onBackPressed();
    }

    @OnClick({R.id.switchBtn, R.id.addressLabel})
    void onSwitchViewClick() {
        // Ignored before the event loads, while a flip is running, or in map-only mode.
        if (event != null && !inProgress && !onlyMap) {
            inProgress = true;
            View toAppear;
            View toGone;
            if (!mapVisible) {
                AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_view_address);
                toAppear = mapView;
                toGone = photoIv;
                switchBtn.setSelected(true);
            } else {
                toAppear = photoIv;
                toGone = mapView;
                switchBtn.setSelected(false);
            }
            // mapVisible is toggled before animate, so the last argument is its new value
            // inverted. For example, starting from the photo, false becomes true and false is
            // passed; flipping back passes true.
            mapVisible = !mapVisible;
            flipAnimation.animate(toAppear, toGone, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This is the only place inProgress is cleared, so flipping stays blocked
                    // until the animation ends.
                    inProgress = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }, !mapVisible);
        }
    }

    @OnClick(R.id.venueTvContainer)
    void onVenueClicked() {
        if (event != null) {
            VenueDetailsActivity.start(this, event.getAuthor());
        }
    }

    @OnClick(R.id.declineBtn)
    void onDeclineClick() {
        setResult(RESULT_DECLINE, getIntent());
        finish();
    }

    @OnClick(R.id.starBtn)
    void onStarClick() {
        if (event != null) {
            // Logged-out users are sent to registration, and onActivityResult repeats the toggle
            // if it returns RESULT_OK.
            if (!loginController.isLoggedIn()) {
                RegistrationActivity.startActivity(this);
            } else {
                changeStarEvent();
            }
        }
    }

    /**
     * Asks the server for the opposite of the button's current state. The button and the event's
     * local flag change only after the server confirms.
     */
    private void changeStarEvent() {
        showLoadingDialog(getString(R.string.please_wait));
        eventController.starEvent(event.getId(), !starBtn.isSelected(), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                hideLoadingDialog();
                // The button is flipped first and the stored star is then read back from it:
                // selected stores 1, unselected stores 0.
                starBtn.setSelected(!starBtn.isSelected());
                event.getMe().setStar(!starBtn.isSelected() ? 0 : 1);

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoadingDialog();
                processError(retrofitError);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code REGISTRATION that returns RESULT_OK repeats the star toggle. Outside
        // onStarClick, this is the only path to changeStarEvent.
        if (requestCode == RequestCodes.REGISTRATION && resultCode == RESULT_OK) {
            changeStarEvent();
        }
    }

    @Override
    public EventSnapshotView getSnapshotView() {
        return snapshotView;
    }

    @OnClick(R.id.shareMoreInfo)
    void onMoreInfoClick() {
        MoreDetailsActivity.start(this, event);
    }

    @Override
    public void success(Event event, Response response) {
        hideLoadingDialog();
        this.event = event;
        init();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        hideLoadingDialog();
        processError(retrofitError);
    }

    /**
     * Adapters for applyAttrStyle. Each one sets a single resource on a ShareView: the icon here,
     * and the text colour in ActionSetNameColor.
     */
    public static class ActionSetIcon implements Action<ShareView> {
        @Override
        public void apply(ShareView object, int drawableRes) {
            object.setIcon(drawableRes);
        }
    }

    public static class ActionSetNameColor implements Action<ShareView> {
        @Override
        public void apply(ShareView object, int colorRes) {
            object.setTextColor(colorRes);
        }
    }

    @Override
    public SparseArray<int[]> getBackgroundAttrMap() {
        SparseArray<int[]> bgAttrMap = new SparseArray<>();
        bgAttrMap.put(R.attr.bloomBackground, new int[]{R.id.rootView});
        bgAttrMap.put(R.attr.eventDetailsDividerColor, new int[]{R.id.divider});
        bgAttrMap.put(R.attr.signBtn, new int[]{R.id.shareMoreInfo});
        return bgAttrMap;
    }

    @Override
    public SparseArray<int[]> getSrcAttrMap() {
        SparseArray<int[]> srcAttrMap = new SparseArray<>();
        srcAttrMap.put(R.attr.blockDrawable, new int[]{R.id.declineBtn});
        srcAttrMap.put(R.attr.starDrawable, new int[]{R.id.starBtn});
        return srcAttrMap;
    }

    @Override
    public SparseArray<int[]> getTextColorAttrMap() {
        SparseArray<int[]> textColorAttrMap = new SparseArray<>();
        // One attribute can cover several views; here the four text fields share one colour.
        textColorAttrMap.put(R.attr.bloomTextColor, new int[]{R.id.venueTv, R.id.dateTv, R.id.titleTv, R.id.contentTv});
        textColorAttrMap.put(R.attr.bloomTextColorInverse, new int[]{R.id.shareMoreInfo});
        return textColorAttrMap;
    }

    public SparseArray<int[]> getIconAttrMap() {
        SparseArray<int[]> iconAttrMap = new SparseArray<>();
        iconAttrMap.put(R.attr.shareText, new int[]{R.id.shareText});
        iconAttrMap.put(R.attr.shareEmail, new int[]{R.id.shareEmail});
        iconAttrMap.put(R.attr.shareFacebook, new int[]{R.id.shareFacebook});
        iconAttrMap.put(R.attr.shareTwitter, new int[]{R.id.shareTwitter});
        return iconAttrMap;
    }

    public SparseArray<int[]> getNameColorAttrMap() {
        SparseArray<int[]> nameColorAttrMap = new SparseArray<>();
        nameColorAttrMap.put(R.attr.bloomTextColor, new int[]{R.id.shareText, R.id.shareFacebook, R.id.shareTwitter, R.id.shareEmail});
        return nameColorAttrMap;
    }

    @Override
    public void reinitTheme() {
        super.reinitTheme();
        applyAttrStyle(getIconAttrMap(), new ActionSetIcon());
        applyAttrStyle(getNameColorAttrMap(), new ActionSetNameColor());
        String mapId = isNight ? getString(R.string.mapbox_map_id_dark) : getString(R.string.mapbox_map_id);
        mapView.setTileSource(new MapboxTileLayer(mapId));
        // The controller's marker drawables are reset and fetched again. The marker is removed
        // from the map and re-added around that change. This reads event and marker, which only
        // init sets.
        eventController.resetMarkerDrawables();
        mapView.removeMarker(marker);
        marker.setMarker(eventController.getCategoryMarker(event.getCategory().getId()));
        marker.setAnchor(EventsController.getMarkerAnchor());
        mapView.addMarker(marker);
    }
}
