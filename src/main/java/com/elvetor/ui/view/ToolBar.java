/*
 * A toolbar layout with a category filter bar, a profile button and a search panel whose result
 * list merges a remote event search with a location lookup. Each text change clears the list and
 * cancels any running location task before starting a new one. It also asks the ToolbarHelper for
 * events, with this view as the Retrofit callback. checkQueryResult shows the merged list only
 * once both events and locations are non-null, and event results for a keyword that no longer
 * matches the field are dropped. An empty field instead lists up to three past queries, kept as a
 * JSON array in shared preferences. Calls out to the ToolbarHelper are skipped while it is null.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.data.PrefsName;
import com.elvetor.data.SharedPref;
import com.elvetor.data.model.SearchItem;
import com.elvetor.network.response.SearchResponse;
import com.elvetor.ui.adapter.SearchListAdapter;
import com.elvetor.utils.GeoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @exclude
 * down here we have the tool bar functionalities : search, search view, slide category menu, & profile.
 * and its business logic stuffs like, what's actions to trigger when event happens etc.
 */
public class ToolBar extends RelativeLayout implements Callback<SearchResponse>, SearchListAdapter.OnItemClickListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * Cap on stored queries; saveSearchHistory drops the last entry when the list already holds
     * this many.
     */
    private static final int HISTORY_SIZE = 3;
    @Bind(R.id.categoryBar)
    CategoryBar categoryBar;
    @Bind(R.id.categoryBtn)
    ImageButton categoryBtn;

    @Bind(R.id.searchPanel)
    View searchPanel;
    @Bind(R.id.searchField)
    EditText searchField;
    @Bind(R.id.searchResultContainer)
    View searchResultContainer;
    @Bind(R.id.searchList)
    EmptyRecyclerView recyclerView;
    @Bind(R.id.emptyView)
    View emptyView;
    /**
     * Last query seen by completeSearch; starting as "" means closing with an empty field never
     * reports a change.
     */
    private String prevQuery = "";
    /**
     * Null while the event response for the current text is pending; success or failure fills it.
     */
    private List<SearchItem> events;
    /**
     * Null while a location lookup is running; set by the task's onPostExecute.
     */
    private List<SearchItem> locations;

    private SearchListAdapter searchListAdapter;
    /**
     * The location lookup in flight, cancelled on new text or on cancelSearch and cleared when it
     * finishes.
     */
    private AsyncTask searchTask;
    private ToolbarHelper toolbarHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Newest query first, loaded once at construction and updated only by saveSearchHistory.
     */
    private List<String> searchHistory;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before binding, since every bound id is a required lookup,
        // and init uses the bound fields.
        inflate(context, R.layout.tools_bar, this);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        searchHistory = loadSearchHistory();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        searchListAdapter = new SearchListAdapter(getContext(), this);
        recyclerView.setAdapter(searchListAdapter);

        searchField.setOnFocusChangeListener(this);
        searchField.addTextChangedListener(this);
        categoryBar.setOnFilterChangedListener(new CategoryBar.OnFilterChangedListener() {
            @Override
            public void onCategoryFilterChanged() {
                // The helper is set after construction, so filter changes before setToolBarHelper
                // are dropped.
                if (toolbarHelper != null)
                    toolbarHelper.onCategoryFilterChanged();
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchField.getText().toString())) {
                        performSearch();
                    }
                    // The search action is consumed even for an empty field, so nothing else
                    // handles it; only non-empty text runs performSearch.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Hides the results and keyboard, then notifies only if asked and the text changed. Example:
     * prevQuery "rome", field "milan" calls onSearchCompete and stores "milan"; a second close
     * with "milan" stays silent.
     */
    private void completeSearch(boolean notify) {
        searchResultContainer.setVisibility(GONE);
        searchField.clearFocus();
        hideKeyboard();

        String newQuery = searchField.getText().toString();
        if (notify && toolbarHelper != null && !prevQuery.equals(newQuery)) {
            toolbarHelper.onSearchCompete();
        }
        // Updated even when notify is false, so a silent cancel still resets the baseline to the
        // cleared field.
        prevQuery = newQuery;
    }

    /**
     * completeSearch does not clear the field, so saveSearchHistory still reads the submitted
     * text. The return value is always false.
     */
    private boolean performSearch() {
        completeSearch(true);
        saveSearchHistory();
        return false;
    }

    private void showHistory() {
        searchListAdapter.showHeader(true);
        List<SearchItem> searchItemList = new ArrayList<>();
        for (String history : searchHistory) {
            searchItemList.add(new SearchItem(history));
        }
        searchListAdapter.append(searchItemList);
    }

    /**
     * A missing value, a null parse result or any parse exception all end as an empty, mutable
     * list.
     */
    private List<String> loadSearchHistory() {
        List<String> result = null;
        String jsonString = SharedPref.getUtils().getString(PrefsName.SEARCH_HISTORY);
        try {
            Gson gson = new Gson();
            result = gson.fromJson(jsonString, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Empty and already stored queries are skipped, so a repeat does not move to the front.
     * Example: history [c, b, a] with query "d" removes "a" at index 2, then inserts "d" first,
     * giving [d, c, b].
     */
    private void saveSearchHistory() {
        String query = searchField.getText().toString();
        if (!TextUtils.isEmpty(query) && !searchHistory.contains(query)) {
            if (searchHistory.size() == HISTORY_SIZE) {
                searchHistory.remove(HISTORY_SIZE - 1);
            }
            searchHistory.add(0, query);
            String jsonString = new JSONArray(searchHistory).toString();
            SharedPref.getUtils().setString(PrefsName.SEARCH_HISTORY, jsonString);
        }
    }

    /**
     * setText("") fires afterTextChanged, which fills the list with history; the clear that
     * follows empties it again. completeSearch then sees an empty field, so it notifies only if
     * the previous query was non-empty.
     */
    private void cancelSearch(boolean notify) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchPanel.setVisibility(View.GONE);
        searchField.setText("");
        searchListAdapter.clear();
        completeSearch(notify);
    }

    @OnClick(R.id.categoryBtn)
    void onCategoryBtnClick() {
        // Toggles the bar, keeping the button's selected state in step with its visibility.
        if (categoryBar.isVisible()) {
            hideCateogry();
        } else {
            categoryBar.show();
            categoryBtn.setSelected(true);
        }
    }

    @OnClick(R.id.profileBtn)
    void onProfileBtnClick() {
        if (toolbarHelper != null) {
            toolbarHelper.onProfileBtnClick();
        }
    }

    @OnClick(R.id.searchBtn)
    void onSearchBtnClick() {
        AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_execute_search);
        // The category bar is closed first so it is never open together with the search panel.
        hideCateogry();
        searchPanel.setVisibility(View.VISIBLE);
        searchResultContainer.setVisibility(View.VISIBLE);

        showHistory();

        searchField.requestFocus();
        showKeyboard();
    }

    @OnClick(R.id.cancelBtn)
    void onCancelSearchBtnClick() {
        cancelSearch(true);
    }

    @OnClick(R.id.clearText)
    void onClearSearchClick() {
        // Clearing the text fires afterTextChanged, which shows history; focus and keyboard are
        // restored only if the field had lost focus.
        searchField.setText("");
        if (!searchField.hasFocus()) {
            searchField.requestFocus();
            showKeyboard();
        }
    }

    @Override
    public void success(SearchResponse searchResponse, Response response) {
        // A response for an earlier keystroke no longer matches the field and is ignored.
        if (getSearchKeyword().equals(searchResponse.getKeyWord())) {
            events = searchResponse.getResults();
            checkQueryResult();
        }
    }

    /**
     * Runs from both the event callback and the location task, and whichever finishes second shows
     * the list. Locations are appended after events in the events list itself. For example, 2
     * events and 3 locations give 5 rows, events first.
     */
    private void checkQueryResult() {
        if(locations != null && events != null) {
            events.addAll(locations);
            searchListAdapter.append(events);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // A failed request counts as no events, so location results still show. As in success,
        // failures for earlier keystrokes are dropped.
        if (getSearchKeyword().equals(Uri.parse(error.getUrl()).getQueryParameter("keyword"))) {
            events = new ArrayList<>();
            checkQueryResult();
        }
    }


    /**
     * A history row puts its text into the field, which starts a new search through
     * afterTextChanged. Any other row saves the query before cancelSearch clears the field, then
     * closes without notifying and passes the row to the helper.
     */
    @Override
    public void onItemClick(SearchItem searchItem) {
        if (SearchItem.HISTORY_TYPE.equals(searchItem.getType())) {
            searchField.setText(searchItem.getTitle());
        } else {
            saveSearchHistory();

            cancelSearch(false);
            if (toolbarHelper != null) {
                toolbarHelper.onSearchItemClick(searchItem);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus reopens the results; losing it hides nothing, as completeSearch does the
        // hiding.
        if (hasFocus) {
            searchResultContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The list is cleared on every change; non-empty text shows no header, and empty text
        // shows the history with its header.
        searchListAdapter.showHeader(false);
        String newText = s.toString();
        searchListAdapter.clear();
        if (newText.length() != 0) {
            searchResultContainer.setVisibility(View.VISIBLE);

            if (searchTask != null) {
                searchTask.cancel(true);
            }
            // A fresh task per keystroke; cancelling the old one keeps its onPostExecute from
            // overwriting locations for the new text.
            searchTask = new SearchAsynTask(getContext(), newText);
            searchTask.execute();

            if (toolbarHelper != null) {
                // Reset before the request so checkQueryResult waits for this keyword's response.
                events = null;
                toolbarHelper.requestSearch(newText, this);
            }
        } else {
            searchListAdapter.showHeader(true);
            List<SearchItem> searchItemList = new ArrayList<>();
            for (String history : searchHistory) {
                searchItemList.add(new SearchItem(history));
            }
            searchListAdapter.append(searchItemList);
        }
    }

    /**
     * Looks up location names for the query off the main thread and hands them to
     * checkQueryResult.
     */
    private class SearchAsynTask extends AsyncTask<Object, Void, List<SearchItem>> {
        private String query;
        private Context context;

        public SearchAsynTask(Context context, String query) {
            this.context = context;
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so no result is shown until this
            // lookup ends.
            locations = null;
        }

        @Override
        protected List<SearchItem> doInBackground(Object[] params) {
            List<Address> baseAddresses = GeoUtils.getNearLocationNames(context, query, 100);

            List<SearchItem> result;
            // Only a null result triggers the fallback lookup; an empty list is kept as is.
            if (baseAddresses != null) {
                result = new ArrayList<>();
                for (Address addr : baseAddresses) {
                    result.add(new SearchItem(addr));
                }
            } else {
                // fall back to the geocoderplus lookup when the platform geocoder gives nothing
                List<com.bricolsoftconsulting.geocoderplus.Address> geocodeAddresses = GeoUtils.getNearLocationNames(query, 100);
                result = new ArrayList<>();
                for (com.bricolsoftconsulting.geocoderplus.Address addr : geocodeAddresses) {
                    result.add(new SearchItem(addr));
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<SearchItem> searchItems) {
            // A cancelled AsyncTask does not reach onPostExecute, so only the latest task sets
            // locations.
            locations = searchItems;
            checkQueryResult();
            searchTask = null;
        }
    }

    public Integer[] getSelectedCategories() {
        return categoryBar.getSelectedCategories();
    }

    public String getSearchKeyword() {
        // The live field text, used to drop results for stale keywords.
        return searchField.getText().toString();
    }

    public void hideCateogry() {
        categoryBtn.setSelected(false);
        categoryBar.hide();
    }


    public void setToolBarHelper(ToolbarHelper toolBarListener) {
        // May be null; each call into it is guarded.
        this.toolbarHelper = toolBarListener;
    }

    /**
     * @return true , if hide search view on top, false if search bar is not visible.
     */
    public boolean hideSearch() {
        if (searchPanel.getVisibility() == VISIBLE) {
            // Notifies the helper if the closed query differed from the last one.
            cancelSearch(true);
            return true;
        }
        return false;
    }

    public void updateTheme() {
        categoryBar.updateTheme();
    }

    /**
     * Implemented by the host. requestSearch must end in success or failure on the given callback,
     * or the list stays empty, since checkQueryResult needs events non-null.
     */
    public interface ToolbarHelper {
        /**
         * invoked when user selected new category filter or remove filter.
         */
        void onCategoryFilterChanged();

        /**
         * called when user clicks on the profile button.
         */
        void onProfileBtnClick();

        /**
         * request search on specified keyword asynchronously. upon ready, perform onReady
         *
         * @param keyword perform search on that word.
         * @param onReady this is the callback.
         */
        void requestSearch(String keyword, Callback<SearchResponse> onReady);

        /**
         * called when the search is closed and the query differs from the previous one.
         */
        void onSearchCompete();

        /**
         * called when the user selects a search result.
         *
         * @param item : the selected search result, either an event or a location.
         */
        void onSearchItemClick(SearchItem item);
    }
}
