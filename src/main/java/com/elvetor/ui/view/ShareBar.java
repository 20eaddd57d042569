/*
 * A row of share buttons for one Event. The constructor inflates the button layout into this
 * LinearLayout, and onFinishInflate binds the buttons' clicks. Each click passes the current
 * context and event to one ShareController method, for text, email, Facebook or Twitter. If
 * setEvent was never called, the event passed on is null.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.ShareController;
import com.elvetor.data.model.Event;

public class ShareBar extends LinearLayout {
    private final ShareController shareController = new ShareController();
    private Event event;

    public ShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_share_bar, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructor's inflate has already added the buttons, so the binder can find them by
        // id.
        ButterKnife.bind(this);
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.shareText)
    void onShareTextClicked() {
        shareController.text(getContext(), event);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.shareEmail)
    void onShareEmailClicked() {
        shareController.email(getContext(), event);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.shareFacebook)
    void onShareFacebookClicked() {
        shareController.postToFacebook(getContext(), event);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.shareTwitter)
    void onShareTwitterClicked() {
        shareController.tweet(getContext(), event);
    }
}
