/*
 * Lists one venue's events. Both start methods put the venue id and title into the intent, taken
 * from a search result or from an Author. onCreate reads the id, the title is read from the intent
 * when first needed, and loadEvents asks for the venue's events on page currentPage with this
 * activity as the callback.
 */
package com.elvetor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvetor.R;
import com.elvetor.data.model.Author;
import com.elvetor.data.model.SearchItem;

public class VenueDetailsActivity extends TitledEventsListActivity {
    private static final String EXTRA_VENUE_ID = "extra_venue_id";
    private static final String EXTRA_VENUE_TITLE = "extra_venue_title";
    private int venueId;
    private String title;

    public static void start(Context context, SearchItem searchItem) {
        context.startActivity(new Intent(context, VenueDetailsActivity.class)
                .putExtra(EXTRA_VENUE_ID, searchItem.getId())
                .putExtra(EXTRA_VENUE_TITLE, searchItem.getTitle()));
    }

    public static void start(Context context, Author venue) {
        context.startActivity(new Intent(context, VenueDetailsActivity.class)
                .putExtra(EXTRA_VENUE_ID, venue.getId())
                .putExtra(EXTRA_VENUE_TITLE, venue.getName()));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is -1 when absent. It is read after super.onCreate but before onStart runs
        // loadEvents, so the request gets it.
        venueId = getIntent().getIntExtra(EXTRA_VENUE_ID, -1);
    }

    @Override protected String getTitleText() {
        return getVenueTitle();
    }

    public String getVenueTitle() {
        // Read lazily from the intent, because getTitleText runs inside super.onCreate, before
        // this class's onCreate body.
        if (title == null) {
            title = getIntent().getStringExtra(EXTRA_VENUE_TITLE);
        }
        return title;
    }

    @Override protected void loadEvents() {
        // The dialog is shown for each page. The parent's success and failure callbacks hide it.
        showLoadingDialog(getString(R.string.loading_more_blooms));
        eventsController.getVenueEvents(venueId, currentPage, this);
    }
}
