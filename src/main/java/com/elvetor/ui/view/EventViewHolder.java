/*
 * Shows one event as a RecyclerView card with two faces: a cover image, and a map centred on the
 * event's location. The constructor binds views through ButterKnife, then prepares a flip animator
 * and a per-card header gradient. bind fills the card from an adapter item and restores which face
 * shows from the item's map flag, which onPlaceClicked flips and animates. The handlers for card,
 * star, block, share and author clicks pass the current event or author to the EventListener, and
 * only do so after bind has set an item.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.elvetor.data.model.Event;
import com.elvetor.ui.adapter.EventsListAdapter;
import com.elvetor.ui.animation.RotateAnimator;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.squareup.picasso.Picasso;

public class EventViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener {
	@Bind(R.id.priceTxt) TextView priceText;
	@Bind(R.id.nameTxt) TextView nameText;
	@Bind(R.id.categoryTxt) TextView categoryText;
	@Bind(R.id.pageTxt) TextView pageText;
	@Bind(R.id.descriptionTxt) TextView descriptionText;
	@Bind(R.id.backgroundImg) ImageView backgroundImage;
	@Bind(R.id.placeMap) MapView placeMap;
	@Bind(R.id.animationContainer) ViewGroup animationContainer;
	@Bind(R.id.dataLayout) View dataLayout;
	@Bind(R.id.mapTopBackground) View mapTopBackground;
	@Bind(R.id.mapContainer) View mapContainer;
	@Bind(R.id.placeTxt) TextView placeText;
	@Bind(R.id.timeTxt) TextView timeText;
	@Bind(R.id.messageTxt) View messageText;
	@Bind(R.id.eventContent) View eventContent;
	@Bind(R.id.starImg) ImageView starImg;
	@Bind(R.id.barAnimator) BarAnimator barAnimator;
	@Bind(R.id.shareBar) ShareBar shareBar;
	/**
	 * Taken from the hosting context when it implements BarProvider, otherwise null; when it is
	 * null, share clicks do nothing.
	 */
	private final EventsListAdapter.BarProvider barProvider;

	private final RotateAnimator flipAnimation;
	private final GradientDrawable topBackground;
	/**
	 * Card background colour that showMessage applies.
	 */
	private final int niceWorkColor;
	/**
	 * Null until the first bind; the click handlers check it before using it.
	 */
	private EventsListAdapter.Item item;
	private final EventsListAdapter.EventListener eventListener;
	/**
	 * True from the start of a flip until its animation ends.
	 */
	private boolean inProgress;
	public EventViewHolder(View root, EventsListAdapter.EventListener eventListener) {
		super(root);
		// Must run first, because the lines below already use dataLayout and animationContainer.
		ButterKnife.bind(this, root);
		Context context = root.getContext();
		if (context instanceof EventsListAdapter.BarProvider) {
			barProvider = (EventsListAdapter.BarProvider) context;
		} else barProvider = null;
		this.eventListener = eventListener;
		// The root and the data overlay both lead to onClick, which opens the event.
		root.setOnClickListener(this);
		dataLayout.setOnClickListener(this);
		flipAnimation = new RotateAnimator(animationContainer);
		Resources res = root.getResources();
		// Mutated, so each card's colour stays its own and not the resource's shared state.
		topBackground = (GradientDrawable) res.getDrawable(
				R.drawable.event_card_top).mutate();
		niceWorkColor= res.getColor(R.color.toolbar_bg_color_dark);
	}

	/**
	 * Turns the card into a message tile: event content is hidden and the card is recoloured.
	 * itemView must be a CardView for the cast to work.
	 */
	public void showMessage() {
		messageText.setVisibility(View.VISIBLE);
		((CardView)itemView).setCardBackgroundColor(niceWorkColor);
		eventContent.setVisibility(View.GONE);
	}

	public void bind(EventsListAdapter.Item item, int position, int total,
					 EventsController eventsController,
					 boolean moreThan) {
		this.item = item;
		Event event = item.getEvent();
		Context context = pageText.getContext();
		// The category colour fills the header gradient and the image background, and that
		// background shows wherever no cover image covers it.
		int color = event.getCategory()
				.getColor(context);
		topBackground.setColor(color);
		backgroundImage.setBackgroundColor(color);
		mapTopBackground.setBackgroundDrawable(topBackground);
		String coverUrl = event.getCoverUrl();
		if (!TextUtils.isEmpty(coverUrl)) {
			Picasso.with(context)
					.load(coverUrl).into(backgroundImage);
		} else {
			// Holders are recycled, so without this an event without a cover would show the
			// previous event's image.
			backgroundImage.setImageDrawable(null);
		}
		double latitude = event.getLocation().getLatitude();
		double longitude = event.getLocation().getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);

		// Removes the marker left by an earlier bind before this event's marker is added.
		placeMap.clear();
		placeMap.setTileSource(new MapboxTileLayer(
				context.getString(R.string.mapbox_map_id)));
		placeMap.setCenter(latLng);
		placeMap.setZoom(14);

		Marker marker = new Marker(placeMap, null, null,
				new LatLng(latitude, longitude));
		marker.setRelatedObject(event);
		marker.setMarker(eventsController
				.getCategoryMarker(event.getCategory().getId()));
		marker.setAnchor(EventsController.getMarkerAnchor());
		placeMap.addMarker(marker);
		// The face state lives on the item, not on the holder, so a recycled holder shows
		// whichever face this item last had. The data overlay is transparent while the map shows.
		if (item.isMapVisible()) {
			mapContainer.setVisibility(View.VISIBLE);
			backgroundImage.setVisibility(View.GONE);
			showBackIcon();
			dataLayout.setAlpha(0f);
		} else {
			mapContainer.setVisibility(View.GONE);
			backgroundImage.setVisibility(View.VISIBLE);
			showPlaceIcon();
			dataLayout.setAlpha(1f);
		}

		nameText.setText(event.getTitle());
		Resources resources = context.getResources();
		String priceStr = event.getPrice();
		// priceStr must parse as a float. For example, "12.5" shows the formatted price, while "0"
		// or a negative value hides the label.
		if (Float.parseFloat(priceStr) > 0) {
			priceText.setVisibility(View.VISIBLE);
			priceText.setText(resources.getString(
					R.string.event_price_format, priceStr));
		} else {
			priceText.setVisibility(View.GONE);
		}
		String pageString = EventPager.getTotal(position, total, moreThan, resources);
		pageText.setText(pageString);
		placeText.setText(event.getLocation().getAddress());
		timeText.setText(event.getStats().getAddedAt());
		categoryText.setText(event.getCategory().getCategoryName());
		descriptionText.setText(event.getAuthor().getName());
		// A star value of 1 tints the icon with the category colour; any other value clears the
		// tint so a recycled holder does not keep it.
		if (event.getMe().getStar() == 1)
			starImg.setColorFilter(event.getCategory()
					.getColor(context), PorterDuff.Mode.SRC_IN);
		else starImg.clearColorFilter();
	}

	private void showPlaceIcon() {
		placeText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_pin_small, 0, 0, 0);
	}

	private void showBackIcon() {
		placeText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back, 0, 0, 0);
	}

	@OnClick(R.id.placeTxt) void onPlaceClicked() {
		// ignore clicks while the flip animation is running
		if (inProgress) return;
		inProgress = true;
		View toAppear;
		View toGone;
		float targetAlpha;
		// When the map is hidden, it is brought in and the data overlay fades out (target alpha
		// 0). Otherwise the image returns and the overlay fades back in to 1.
		if (!item.isMapVisible()) {
			AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_view_address);
			toAppear = mapContainer;
			toGone = backgroundImage;
			targetAlpha = 0;
			showBackIcon();
		} else {
			toAppear = backgroundImage;
			toGone = mapContainer;
			targetAlpha = 1;
			showPlaceIcon();
		}
		// The flag is toggled before the call below, so its last argument is true when flipping
		// back to the image and false when flipping to the map.
		item.setMapVisible(!item.isMapVisible());
		flipAnimation.animate(toAppear, toGone,
				new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				inProgress = false;
			}
			@Override public void onAnimationRepeat(Animation animation) {}
		}, !item.isMapVisible());
		// The overlay fade runs alongside the flip rather than after it.
		dataLayout.animate().alpha(targetAlpha).start();
	}

	@Override public void onClick(View v) {
		if (item != null) eventListener.onClickEvent(item.getEvent());
	}

	@OnClick(R.id.shareImg)
	void onShareClicked() {
		// A bar host is needed: the share bar is handed to it first, then the listener is told
		// about the share.
		if (item != null && barProvider != null) {
			barProvider.setBar(barAnimator, shareBar);
			eventListener.onShare(item.getEvent());
		}
	}

	@OnClick(R.id.closeBarBtn)
	void onCloseBarClicked() {
		barAnimator.hide();
	}

	@OnClick(R.id.starImg) void onStarClicked() {
		if (item != null) eventListener.onStar(item.getEvent());
	}
	@OnClick(R.id.blockImg) void onBlockClicked() {
		if (item != null) eventListener.onBlock(item.getEvent());
	}
	/**
	 * Passes the event's author, not the event itself.
	 */
	@OnClick(R.id.descriptionTxt) void onVenueClicked() {
		if (item != null) eventListener.onVenueClick(item.getEvent().getAuthor());
	}
}
