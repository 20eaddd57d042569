/*
 * Profile screen listing the logged-in user's events under the user's name and photo, using
 * TitledEventsListActivity's adapter, paging and scroll listener. A user who is not logged in is
 * sent to registration, and this screen closes. User data is read from SharedPref on every
 * onStart. Tapping the divider reloads both the events and the user data. A log out reported by
 * the settings screen is passed back to the caller as RESULT_LOG_OUT.
 */
package com.elvetor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.camera.CircleTransform;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.data.SharedPref;
import com.elvetor.data.model.Author;
import com.elvetor.data.model.Event;
import com.elvetor.data.model.User;
import com.elvetor.ui.RequestCodes;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends TitledEventsListActivity {
    /**
     * Result passed up after a log out. onActivityResult also expects the settings screen to
     * return this value.
     */
    public static final int RESULT_LOG_OUT = 404;

    @Bind(R.id.settingsBtn)
    ImageView settingsBtn;

    @Bind(R.id.dividerText)
    TextView dividerText;

    @Bind(R.id.photoIv)
    ImageView photoIv;

    /**
     * Cached copy of the stored user. reloadUserData sets it to null so that getProfileUser reads
     * SharedPref again.
     */
    private User user;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        // The caller reads this screen's result by request code PROFILE.
        activity.startActivityForResult(intent, RequestCodes.PROFILE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps the rest of onCreate from running on a screen that is
        // closing.
        if (!loginController.isLoggedIn()) {
            RegistrationActivity.startActivity(this);
            finish();
            return;
        }
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_open_profile);
        settingsBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.settingsLabel).setVisibility(View.VISIBLE);
        String profileDivider = getTitleText();
        dividerText.setVisibility(View.VISIBLE);
        dividerText.setText(profileDivider);
        // The adapter's divider reloads from the first page when clicked, as the divider text
        // does.
        adapter.setDivider(profileDivider, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        listener.setTitleFadeStart(R.dimen.title_fade_start_long);
        listener.setTitleFadeEnd(R.dimen.title_fade_end_long);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a name or photo changed elsewhere shows when the user returns.
        reloadUserData();
    }

    @OnClick(R.id.settingsBtn)
    public void onSettingsClick() {
        SettingsActivity.startActivity(this);
    }

    @OnClick(R.id.dividerText)
    public void onMyEventsClick() {
        reloadData();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.my_events).toUpperCase();
    }

    @Override
    public void onEventUnstarred(Event event) {
        // An unstarred event leaves the list at once instead of on the next reload.
        adapter.remove(event);
    }

    @Override
    public void onVenueClick(Author venue) {
        VenueDetailsActivity.start(this, venue);
    }

    public User getProfileUser() {
        if (user == null) {
            user = SharedPref.getUtils().loadUser();
        }
        return user;
    }

    private void reloadData() {
        // Restarting at page 0 with an emptied adapter keeps already shown events from appearing
        // twice; loadEvents then fetches that page.
        currentPage = 0;
        adapter.clear();
        loadEvents();
        reloadUserData();
    }

    private void reloadUserData() {
        user = null;
        // After the reset, the first getProfileUser call loads from SharedPref and the later calls
        // below reuse that object.
        String name = getProfileUser().getUserName();
        titleText.setText(name);
        adapter.setTitle(name);
        // With no photo URL, the image view and adapter keep what they had. Picasso shows the
        // launcher icon while loading and on error.
        if (!TextUtils.isEmpty(getProfileUser().getPhotoUrl())) {
            Picasso.with(this).load(getProfileUser().getPhotoUrl())
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(photoIv);
            adapter.setPhotoUrl(getProfileUser().getPhotoUrl());
        }
    }

    @Override
    protected void loadEvents() {
        // Fetches the page held in currentPage, with this activity as callback.
        showLoadingDialog(getString(R.string.loading_more_blooms));
        eventsController.getUserEvents(currentPage, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings screen reported a log out
        if (requestCode == RequestCodes.SETTINGS
                && resultCode == RESULT_LOG_OUT) {
            setResult(RESULT_LOG_OUT);
            RegistrationActivity.startActivity(this);
            finish();
        }
    }
}
