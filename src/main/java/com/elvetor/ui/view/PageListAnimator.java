/*
 * Switches a frame between a pager docked at the bottom and a full-height list of the same events,
 * with a toggler strip above the pager. The toggler can be tapped or dragged: onTouchEvent moves
 * listContainer and the toggler with the finger. On release it chooses a target by velocity or
 * position and calls toState, which animates all three views and records currentView. makeVisible
 * swaps which of pager and list is shown and syncs their positions. In list mode,
 * onInterceptTouchEvent claims presses on the toggler, and scrolling the list slides the toggler
 * partly off the top. onFinishInflate must bind the views before any touch or toggle.
 */
package com.elvetor.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.ui.decoration.PaddingItemDecoration;

import timber.log.Timber;

public class PageListAnimator extends FrameLayout {

    /**
     * updateTheme reads this array with INDEX_UP_ATTR and INDEX_DOWN_ATTR as positions, so the
     * order of the attributes must match those indices.
     */
    private static final int[] ATTRS = {R.attr.togglerUpDrawable, R.attr.togglerDownDrawable};
    private static final int INDEX_UP_ATTR = 0;
    private static final int INDEX_DOWN_ATTR = 1;
    public static final int VIEW_PAGER = 0;
    public static final int VIEW_LIST = 1;

    /**
     * Release velocity threshold in pixels per second, since the move handler computes velocity
     * over 1000 ms. A faster fling decides the direction whatever the drag position.
     */
    private static final int VELOCITY_BOUND = 100;

    @Bind(R.id.viewToggler)
    TextView viewToggler;

    @Bind(R.id.eventsPager)
    EventPager eventsPager;

    @Bind(R.id.eventsList)
    EmptyRecyclerView eventsList;

    @Bind(R.id.emptyTxt)
    View emptyText;

    @Bind(R.id.listContainer)
    View listContainer;

    private LinearLayoutManager layoutManager;

    private int currentView = VIEW_PAGER;
    /**
     * The view the drag started from. It switches to VIEW_PAGER once the list is dragged back down
     * to the pager's top, which changes how the toggler's y is computed for the rest of the drag.
     */
    private int currentMovingView;

    /**
     * A press that travels less than this before release counts as a tap rather than a drag.
     */
    private float touchSlop;
    private float downY;
    private VelocityTracker velocityTracker;
    private boolean started;
    private boolean moved;

    private int upDrawable;
    private int downDrawable;
    /**
     * Whether the toggler is fully shown in list mode; it stops every scroll event from restarting
     * the same slide animation.
     */
    private boolean togglerFull;

    private int scrollY;

    public PageListAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AppTheme, 0, 0);
        upDrawable = array.getResourceId(R.styleable.AppTheme_togglerUpDrawable, 0);
        downDrawable = array.getResourceId(R.styleable.AppTheme_togglerDownDrawable, 0);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        viewToggler.setBackgroundResource(upDrawable);
        layoutManager = new LinearLayoutManager(getContext());
        eventsList.setLayoutManager(layoutManager);
        eventsList.addItemDecoration(
                new PaddingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.event_item_padding)));
        eventsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling the content up hides 70% of the toggler above the top, and any
                // downward or zero scroll brings it back to 0. For example, an 80 px toggler goes
                // to y -56.
                if (currentView == VIEW_LIST) {
                    if (dy > 0 && togglerFull) {
                        togglerFull = false;
                        viewToggler.animate().y(-viewToggler.getHeight() * 0.7F).start();
                    } else if (dy <= 0 && !togglerFull) {
                        togglerFull = true;
                        viewToggler.animate().y(0).start();
                    }
                }
                scrollY += dy;
            }
        });
        eventsList.setEmptyView(emptyText);

        // The toggler starts non-clickable so that, in pager mode, a press on it falls through to
        // this frame's onTouchEvent, which tells a tap from a drag; toState enables it for list
        // mode.
        viewToggler.setClickable(false);
    }

    @OnClick(R.id.viewToggler)
    void onViewTogglerClicked() {
        int toView;
        int height = getHeight();
        // From the pager, the list is placed at the pager's top and shown first, so the animation
        // slides it up from there.
        if (currentView == VIEW_PAGER) {
            listContainer.setY(height - eventsPager.getHeight());
            makeVisible(VIEW_LIST, false);
            toView = VIEW_LIST;
        } else {
            toView = VIEW_PAGER;
        }

        toState(toView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        // In pager mode, listY is the pager's top and togglerY puts the toggler just above it. For
        // example, with height 1000, pager 300 and toggler 80, listY is 700 and togglerY is 620.
        // In list mode, drags start from 0.
        int height = getHeight();
        int listY = height - eventsPager.getHeight();
        int togglerHeight = viewToggler.getHeight();
        int togglerY = listY - togglerHeight;
        int startY = currentView == VIEW_PAGER ? listY : 0;
        int startTogglerY = currentView == VIEW_PAGER ? togglerY : 0;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    // Instantiate a VelocityTracker.
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    // Reset the velocity tracker back to its initial state.
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                // Only a press inside the toggler's current bounds starts a drag; returning true
                // claims the gesture so the later move and up events arrive here.
                if (!started && getTogglerRect().contains((int) event.getX(), (int) event.getY())) {
                    downY = event.getY();
                    started = true;
                    moved = false;
                    result = true;
                    currentMovingView = currentView;
                    Timber.d("started");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (started) {
                    if (moved) {
                        float dy = event.getY() - downY;
                        float newY = startY + dy;
                        float velocityY = VelocityTrackerCompat.getYVelocity(velocityTracker, 0);
                        int stopListVerticalPos = (int) (listY * 0.4);
                        // A fast fling up opens the list and a fast fling down returns to the
                        // pager. Otherwise the position decides: with listY 700 the threshold is
                        // 280, so a drag of -450 from 700 ends at 250 and opens the list.
                        if (velocityY < -VELOCITY_BOUND) {
                            toState(VIEW_LIST);
                        } else if (velocityY > VELOCITY_BOUND) {
                            toState(VIEW_PAGER);
                        } else if (newY < stopListVerticalPos) {
                            toState(VIEW_LIST);
                        } else {
                            toState(VIEW_PAGER);
                        }
                    } else {
                        // A press released within the touch slop is handled as a tap.
                        onViewTogglerClicked();
                    }
                }
                started = false;
                // The tracker is released on every up and obtained again on the next down.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // No up follows a cancelled press, so the drag ends here and the next press on the
                // toggler starts a new one.
                started = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int visibleView;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float dy = event.getY() - downY;
                if (started && (Math.abs(dy) > touchSlop || moved)) {
                    moved = true;
                    float newY = startY + dy;
                    // The list's top is clamped at 0 so it cannot be dragged above the frame.
                    if (newY < 0) {
                        newY = 0;
                    }
                    listContainer.setY(newY);

                    float newTogglerY;
                    // When the drag began in list mode, the toggler moves against the finger,
                    // clamped between fully hidden (-togglerHeight) and 0, so dragging the list
                    // down 50 px puts the toggler at -50.
                    if (currentMovingView == VIEW_LIST) {
                        newTogglerY = startTogglerY - dy;

                        if (newTogglerY <= -togglerHeight) {
                            newTogglerY = -togglerHeight;
                        } else if (newTogglerY > 0) {
                            newTogglerY = 0;
                        }
                    } else {
                        // The toggler follows the finger. If the drag came from the list and has
                        // passed into the pager region, startTogglerY is 0, so the toggler height
                        // is subtracted. It stops at its resting spot above the pager, where the
                        // up drawable returns.
                        newTogglerY = startTogglerY + dy;
                        if (currentView == VIEW_LIST) {
                            newTogglerY -= togglerHeight;
                        }
                        if (newTogglerY >= togglerY) {
                            newTogglerY = togglerY;
                            viewToggler.setBackgroundResource(upDrawable);
                        }
                    }
                    viewToggler.setY(newTogglerY);

                    // Once the list's top reaches listY or lower, the pager is shown instead and
                    // the drag continues as one from the pager.
                    visibleView = newY >= listY ? VIEW_PAGER : VIEW_LIST;
                    if (visibleView == VIEW_PAGER) {
                        currentMovingView = VIEW_PAGER;
                    }
                    makeVisible(visibleView, false);
                }
                break;
        }

        return result;
    }

    /**
     * Shows one of pager or list and hides the other. When the shown view changes, or
     * forceSyncPosition is set, it aligns the new one with the old. The pager moves to the first
     * completely visible list item, or else the first partly visible one, and is left alone when
     * the list shows none. The list scrolls the pager's current item to its top.
     */
    private void makeVisible(int view, boolean forceSyncPosition) {
        boolean change = view != currentView;
        if (view == VIEW_PAGER) {
            eventsPager.setY(getHeight() - eventsPager.getHeight());
            eventsPager.setVisibility(VISIBLE);
            listContainer.setVisibility(GONE);
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = layoutManager.findFirstVisibleItemPosition();
            }
            if (change || forceSyncPosition) {
                if (position > -1) {
                    eventsPager.setCurrentItem(position, EventPager.PageType.APPEAR);
                }
            }
        } else {
            eventsPager.setVisibility(GONE);
            listContainer.setVisibility(VISIBLE);
            if (change || forceSyncPosition) {
                layoutManager.scrollToPositionWithOffset(eventsPager.getCurrentItem(), 0);
            }
        }
    }

    public int getCurrentView() {
        return currentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);

        // In list mode the toggler is clickable and would consume the press, so a down inside its
        // bounds is taken here and handled as a drag by onTouchEvent.
        if (currentView == VIEW_LIST) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN &&
                    getTogglerRect().contains((int) event.getX(), (int) event.getY())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Bounds come from the toggler's current x and y, including translation, so the hit test
     * follows the toggler as it moves.
     */
    @NonNull
    private Rect getTogglerRect() {
        int x = (int) viewToggler.getX();
        int y = (int) viewToggler.getY();
        return new Rect(x, y,
                viewToggler.getWidth() + x,
                viewToggler.getHeight() + y);
    }

    /**
     * Animates the toggler, list container and pager together to their resting spots for the
     * target view, sets the toggler text and sends an analytics event. currentView is updated as
     * soon as the animation starts, so touches during it see the new state.
     */
    private void toState(int view) {
        float toToggler;
        float toList;
        float toPager;
        int togglerText;
        AnimatorListenerAdapter animationListener;
        int pagerHeight = eventsPager.getHeight();
        final int togglerHeight = viewToggler.getHeight();
        int height = getHeight();
        if (view == VIEW_LIST) {
            AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_open_list);
            togglerText = R.string.see_map;
            // For the list, the list and toggler go to the top and the pager is pushed below the
            // bottom at y = height. Clickability is enabled only when the animation ends.
            toToggler = 0;
            // The list opens with the toggler fully shown, so its first downward scroll slides it.
            togglerFull = true;
            toList = 0;
            toPager = height;
            animationListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    viewToggler.setBackgroundResource(downDrawable);
                    viewToggler.setClickable(true);
                    setClickable(true);
                }
            };
        } else {
            AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_open_map);
            togglerText = R.string.see_list;
            // For the pager, the pager and list top both go to height - pagerHeight, with the
            // toggler just above. With height 1000, pager 300 and toggler 80, they go to 700 and
            // 620. A toggler coming from the list partly slid up (y < 0) instead animates fully
            // off to -80. When the animation ends it jumps to 700 and slides to 620.
            toPager = height - pagerHeight;
            toList = toPager;
            final int fromView = currentView;
            final float pagerTarget = toPager;
            if (fromView == VIEW_LIST && viewToggler.getY() < 0) {
                toToggler = -togglerHeight;
            } else {
                toToggler = toPager - togglerHeight;
            }
            animationListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // currentView is already VIEW_PAGER by now, so without the force flag
                    // makeVisible would see no change and the pager would not follow the list's
                    // position.
                    makeVisible(VIEW_PAGER, true);
                    viewToggler.setBackgroundResource(upDrawable);
                    viewToggler.setClickable(false);
                    setClickable(false);

                    if (fromView == VIEW_LIST && viewToggler.getY() < 0) {
                        float curY = viewToggler.getY();
                        if (!(curY > pagerTarget)) {
                            viewToggler.setY(pagerTarget);
                        }
                        viewToggler.animate().y(pagerTarget - togglerHeight).start();
                    }
                }
            };
        }
        viewToggler.setText(togglerText);

        AnimatorSet set = new AnimatorSet();
        set.addListener(animationListener);
        set.playTogether(
                ObjectAnimator.ofFloat(viewToggler, "y", toToggler),
                ObjectAnimator.ofFloat(listContainer, "y", toList),
                ObjectAnimator.ofFloat(eventsPager, "y", toPager));
        set.start();

        currentView = view;
    }

    /**
     * Swaps the adapter and keeps the scroll spot by restoring the first visible item and its top
     * offset. Setting null first makes the list drop its existing item views. It then reloads both
     * toggler drawables from the current theme and applies the one for the current view.
     */
    public void updateTheme(RecyclerView.Adapter eventsAdapter) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(position);
        int offset = 0;
        if (firstView != null) {
            offset = firstView.getTop();
        }
        eventsList.setAdapter(null);
        eventsList.setAdapter(eventsAdapter);
        layoutManager.scrollToPositionWithOffset(position, offset);

        TypedArray array = getContext().obtainStyledAttributes(ATTRS);
        upDrawable = array.getResourceId(INDEX_UP_ATTR, 0);
        downDrawable = array.getResourceId(INDEX_DOWN_ATTR, 0);
        array.recycle();

        viewToggler.setBackgroundResource(currentView == VIEW_LIST ? downDrawable : upDrawable);
    }
}
