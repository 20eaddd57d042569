/*
 * Shows one event at a time from an EventsAdapter as a full page: a cover over the category
 * colour, title, price, place, time and a position label. It pages between events through the
 * arrow views or a horizontal swipe. setCurrentItem chooses what to display: an empty-list
 * message, an event, or a closing message one past the last event. It then calls setEvent, which
 * calls swapBackground to slide between three background ImageViews that hold the previous,
 * current and next covers, and it reports page changes to the Listener. The adapter must be set
 * before setCurrentItem, update or any paging runs, because each of these reads it. The animating
 * flag blocks paging while a background slide runs.
 */
package com.elvetor.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.data.model.Event;
import com.elvetor.ui.adapter.EventsAdapter;
import com.elvetor.ui.adapter.EventsListAdapter;
import com.squareup.picasso.Picasso;

public class EventPager extends RelativeLayout {

    /**
     * Source of events and counts. It is null until setAdapter is called.
     */
    private EventsAdapter adapter;

    /**
     * Index of the page on screen. It can equal the adapter's items total while the closing
     * message is displayed.
     */
    private int currentItem;

    @Bind(R.id.backgroundImg)
    ImageView backgroundImage;
    @Bind(R.id.nextBackgroundImg)
    ImageView nextBackground;
    @Bind(R.id.previousBackgroundImg)
    ImageView previousBackground;
    @Bind(R.id.backgroundContainer)
    ViewGroup backgroundContainer;
    @Bind(R.id.nameTxt)
    TextView nameText;
    @Bind(R.id.pageTxt)
    TextView pageText;
    @Bind(R.id.placeTxt)
    TextView placeText;
    @Bind(R.id.timeTxt)
    TextView timeText;
    @Bind(R.id.priceTxt)
    TextView priceText;
    @Bind(R.id.leftImg)
    View leftImage;
    @Bind(R.id.messageTxt)
    TextView messageText;
    @Bind(R.id.messageBackground)
    View messageBackground;
    @Bind(R.id.starImg)
    ImageView starImg;

    /**
     * Cleared at the start of setCurrentItem and set again in setEvent. While it is null, the
     * share, block and star handlers and the tap in onTouchEvent do nothing.
     */
    private Event event;

    /**
     * True from a touch down until the gesture has paged or lifted. This makes one gesture page at
     * most once and keeps a gesture that paged from also counting as a tap.
     */
    private boolean paging;
    private float downX;

    private Listener listener;

    /**
     * Set when a background slide starts and cleared in its end listener. pagePrevious and
     * pageNext refuse to page while it is true.
     */
    private boolean animating;

    private boolean moreThan;

    public EventPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_event_page, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the fields to the children that the constructor's inflate added. Every bound field
        // is null before this runs.
        ButterKnife.bind(this);
    }

    public void setEvent(Event event, int position, int itemsTotal, boolean moreThan, PageType pageType) {
        this.event = event;

        swapBackground(event, position, pageType);

        nameText.setText(event.getTitle());
        Resources resources = getResources();
        String price = event.getPrice();
        // The price string is parsed as a float, so a price that does not parse throws here. A
        // value of zero or less hides the label: "12.5" shows it and "0" hides it.
        if (Float.parseFloat(price) > 0) {
            priceText.setVisibility(VISIBLE);
            priceText.setText(resources.getString(R.string.event_price_format, price));
        } else {
            priceText.setVisibility(GONE);
        }

        String total = getTotal(position, itemsTotal, moreThan, resources);
        pageText.setText(total);

        placeText.setText(event.getLocation().getAddress());
        timeText.setText(event.getStats().getAddedAt());

        // The star appears selected only when getStar returns exactly 1.
        starImg.setSelected(event.getMe().getStar() == 1);
    }

    /**
     * Builds the 1-based position label. With moreThan set, only the position goes to the format.
     * Otherwise the position and the total both go. For example, position 2 with a total of 10
     * passes 3 and 10.
     */
    public static String getTotal(int position, int itemsTotal, boolean moreThan, Resources resources) {
        String total;
        if (moreThan) {
            total = resources.getString(R.string.event_position_format_more, position + 1);
        } else {
            total = resources.getString(R.string.event_position_format, position + 1, itemsTotal);
        }
        return total;
    }


    /**
     * APPEAR sets the current cover at once and preloads both neighbours. A slide brings the
     * preloaded neighbour in over the current image. In its end listener it copies the outgoing
     * picture to the opposite side, then swaps fields so that the incoming view becomes
     * backgroundImage. Only the side being moved toward is loaded afresh, because the other side
     * now holds the old current picture.
     */
    private void swapBackground(final Event event, final int position, PageType pageType) {
        switch (pageType) {
            case APPEAR: {
                setBackground(backgroundImage, event);
                preloadPrevious(position);
                preloadNext(position);
                break;
            }
            case LEFT_TO_RIGHT: {
                animating = true;
                animateBackgrounds(previousBackground, backgroundImage, backgroundContainer, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Keep the outgoing image as the next background.
                        copyDrawable(backgroundImage, nextBackground);
                        // The outgoing view was slid a full width off screen. Its x is set back to
                        // 0 before it takes the neighbour role, and animateBackgrounds repositions
                        // it before it is shown again.
                        backgroundImage.setX(0);

                        ImageView temp = backgroundImage;
                        backgroundImage = previousBackground;
                        previousBackground = temp;

                        // position is the new current index, so this loads position - 1 into the
                        // view that was just swapped into previousBackground.
                        preloadPrevious(position);

                        animating = false;
                    }
                }, pageType);
                break;
            }
            case RIGHT_TO_LEFT: {
                animating = true;
                animateBackgrounds(nextBackground, backgroundImage, backgroundContainer, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Keep the outgoing image as the previous background.
                        copyDrawable(backgroundImage, previousBackground);
                        backgroundImage.setX(0);

                        ImageView temp = backgroundImage;
                        backgroundImage = nextBackground;
                        nextBackground = temp;

                        preloadNext(position);

                        animating = false;
                    }
                }, pageType);
                break;
            }
        }
    }

    /**
     * Slides toAppear from one side to x 0 while toGone moves off the other side, and both run
     * together. For RIGHT_TO_LEFT and APPEAR, toAppear starts at +width and toGone ends at -width.
     * LEFT_TO_RIGHT negates width: with a width of 1080, toAppear starts at -1080 and toGone ends
     * at 1080. The listener is attached to the whole set, so its start and end callbacks fire once
     * for the pair.
     */
    private void animateBackgrounds(View toAppear, View toGone, ViewGroup container, Animator.AnimatorListener listener, PageType pageType) {
        int width = getWidth();
        if (pageType == PageType.LEFT_TO_RIGHT) {
            width = width * -1;
        }

        toAppear.setX(width);
        // Raising the incoming view makes it draw over the outgoing one. The container is re-laid
        // out and redrawn because bringToFront reorders its children.
        toAppear.bringToFront();
        container.requestLayout();
        container.invalidate();

        AnimatorSet set = new AnimatorSet();

        Animator appearAnimator = ObjectAnimator.ofFloat(toAppear, "x", 0);
        set.addListener(listener);

        Animator goneAnimator = ObjectAnimator.ofFloat(toGone, "x", -width);

        set.playTogether(
                goneAnimator,
                appearAnimator
        );

        set.start();
    }

    /**
     * Copies the picture only when it is a bitmap, and clears the target's picture when the source
     * has none. Any other drawable type leaves the target's picture unchanged. The background is
     * copied only when it is a ColorDrawable, which is the kind setBackground installs.
     */
    private void copyDrawable(ImageView from, ImageView to) {
        // A cover still loading into the target would land over the copy later.
        Picasso.with(getContext()).cancelRequest(to);
        Drawable drawable = from.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            to.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        } else if (drawable == null) {
            to.setImageDrawable(null);
        }
        Drawable backgroundDrawable = from.getBackground();
        if (backgroundDrawable instanceof ColorDrawable) {
            to.setBackgroundColor(((ColorDrawable) backgroundDrawable).getColor());
        }
    }

    /**
     * There is nothing to preload before index 0.
     */
    private void preloadPrevious(int position) {
        if (position > 0) {
            setBackground(previousBackground, adapter.get(position - 1));
        }
    }

    /**
     * Preloads only while position + 1 is below the adapter's events size.
     */
    private void preloadNext(int position) {
        if (position + 1 < adapter.getEventsSize()) {
            setBackground(nextBackground, adapter.get(position + 1));
        }
    }

    /**
     * The parameter hides the field of the same name, so this works on whichever view is passed
     * in. The category colour shows while the cover loads or when there is none. With no cover URL
     * the picture is cleared, so an earlier cover on that view does not remain.
     */
    private void setBackground(final ImageView backgroundImage, Event event) {
        backgroundImage.setBackgroundColor(event.getCategory().getColor(getContext()));
        if (!TextUtils.isEmpty(event.getCoverUrl())) {
            Picasso.with(getContext()).load(event.getCoverUrl()).into(backgroundImage);
        } else {
            backgroundImage.setImageDrawable(null);
        }
    }

    @OnClick(R.id.shareImg)
    void onShareClicked() {
        // Ignored until a listener is set and while no event is displayed.
        if (listener != null && event != null) {
            listener.onShare(event);
        }
    }

    @OnClick(R.id.blockImg)
    void onBlockClicked() {
        if (listener != null && event != null) {
            listener.onBlock(event);
        }
    }

    @OnClick(R.id.starImg)
    void onStarClicked() {
        if (listener != null && event != null) {
            listener.onStar(event);
        }
    }

    @OnClick(R.id.leftImg)
    void onPreviousClicked() {
        pagePrevious();
    }

    private void pagePrevious() {
        // Does nothing at the first item or while a slide is running.
        if (currentItem > 0 && !animating) {
            setCurrentItem(currentItem - 1, PageType.LEFT_TO_RIGHT);
        }
    }

    @OnClick(R.id.rightImg)
    void onNextClicked() {
        pageNext();
    }

    private void pageNext() {
        // The upper bound comes from getItemCount, while setCurrentItem checks the index against
        // getEventsSize and the items total.
        if (currentItem < adapter.getItemCount() - 1 && !animating) {
            setCurrentItem(currentItem + 1, PageType.RIGHT_TO_LEFT);
        }
    }

    public void setAdapter(EventsAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPageListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Redisplays the current index without a slide, reading the counts from the adapter again.
     */
    public void update() {
        setCurrentItem(currentItem, PageType.APPEAR);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Resolves position against the adapter, updates the screen and the left arrow, records the
     * new index, and notifies the listener when the index changed.
     */
    public void setCurrentItem(final int position, final PageType pageType) {
        event = null;
        final int itemsTotal = adapter.getItemsTotal();
        final boolean moreThan = adapter.isMoreThan();

        // Empty adapter: shows the no_events message and resets the index to 0. The arrow update
        // and notification sit in the else branch, so they are skipped.
        if (adapter.isEmpty()) {
            messageText.setVisibility(VISIBLE);
            messageBackground.setVisibility(VISIBLE);
            messageText.setText(R.string.no_events);
            currentItem = 0;
        } else {
            if (position >= 0 && position < adapter.getEventsSize()) {
                // Moving left from the closing message onto the last item: the overlay is on
                // screen, so backgroundImage slides in over it. setEvent then runs with APPEAR
                // only after the slide ends, and event stays null until then.
                if (position == itemsTotal - 1 && pageType == PageType.LEFT_TO_RIGHT) {
                    animateBackgrounds(backgroundImage, messageBackground, this, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            messageText.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    messageText.setVisibility(GONE);
                                    messageText.setAlpha(1.0f);
                                }
                            }).start();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            messageBackground.setVisibility(GONE);
                            messageBackground.setX(0);

                            setEvent(adapter.get(position), position, itemsTotal, moreThan, PageType.APPEAR);
                        }
                    }, pageType);
                } else {
                    // Hides any message left from an earlier state before showing the event.
                    messageText.setVisibility(GONE);
                    messageBackground.setVisibility(GONE);

                    setEvent(adapter.get(position), position, itemsTotal, moreThan, pageType);
                }
            } else if (position == itemsTotal) {
                messageText.setText(R.string.nice_work);
                animateBackgrounds(messageBackground, backgroundImage, this, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        messageBackground.setVisibility(VISIBLE);
                        messageText.setAlpha(0.0f);
                        messageText.setVisibility(VISIBLE);
                        messageText.animate().alpha(1.0f).setListener(null).start();
                    }
                }, pageType);
            }

            // The left arrow is hidden on the first item.
            if (position == 0) {
                leftImage.setVisibility(GONE);
            } else {
                leftImage.setVisibility(VISIBLE);
            }

            int oldPosition = currentItem;
            currentItem = position;

            // Reports only a real change below the items total, so showing the closing message is
            // not reported as a page. With a total of 5, moving from 3 to 4 notifies and moving
            // from 4 to 5 does not.
            if (currentItem != oldPosition && !adapter.isEmpty() && currentItem < itemsTotal) {
                notifyPageChanged();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A horizontal drag past a tenth of the width pages once per gesture: a drag to the right
        // goes to the previous item and a drag to the left goes to the next. The threshold uses
        // integer division: a width of 1080 gives 108, so a drag of -120 pages next. A touch that
        // lifts without having paged counts as a tap on the shown event.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                paging = true;
                downX = event.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float dx = x - downX;
                int width = getWidth();
                if (Math.abs(dx) > width / 10 && paging) {
                    if (dx > 0) {
                        pagePrevious();
                    } else {
                        pageNext();
                    }
                    paging = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (paging) {
                    if (listener != null && this.event != null) {
                        listener.onClickEvent(this.event);
                    }
                    paging = false;
                }
                break;
            }
        }
        // Claiming every touch keeps the rest of the gesture coming to this view.
        return true;
    }

    public void notifyPageChanged() {
        if (listener != null) {
            listener.onPageChanged(currentItem);
        }
    }

    /**
     * RIGHT_TO_LEFT is used to page next, LEFT_TO_RIGHT to page previous, and APPEAR sets the
     * content without a slide.
     */
    public enum PageType {
        RIGHT_TO_LEFT, LEFT_TO_RIGHT, APPEAR
    }

    /**
     * Adds page-change reports to the event callbacks this view calls: onShare, onBlock, onStar
     * and onClickEvent.
     */
    public interface Listener extends EventsListAdapter.EventListener {

        void onPageChanged(int position);

    }

}
