/*
 * Binds TitledEventsListActivity's list, empty view, both title texts, title bar and snapshot view
 * to their fields, and routes the close button to onCloseClicked. It implements ViewBinder
 * directly, so no parent binder runs first.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class TitledEventsListActivity$$ViewBinder<T extends TitledEventsListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.eventsList, "field 'eventsList'");
        // castView casts the found view to the field's declared type. It fails with the
        // description if the layout holds another type under that id.
        target.eventsList = finder.castView(view, R.id.eventsList, "field 'eventsList'");
        view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
        target.emptyView = view;
        view = finder.findRequiredView(source, R.id.titleTxt, "field 'titleText'");
        target.titleText = finder.castView(view, R.id.titleTxt, "field 'titleText'");
        view = finder.findRequiredView(source, R.id.toolbarTitleTxt, "field 'toolbarTitleText'");
        target.toolbarTitleText = finder.castView(view, R.id.toolbarTitleTxt, "field 'toolbarTitleText'");
        view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.titleBar = view;
        view = finder.findRequiredView(source, R.id.eventsSnapshotView, "field 'snapshotView'");
        target.snapshotView = finder.castView(view, R.id.eventsSnapshotView, "field 'snapshotView'");
        // The close button is not stored in a field. It only gets a debounced listener.
        view = finder.findRequiredView(source, R.id.closeBtn, "method 'onCloseClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCloseClicked();
            }
        });
    }

    /**
     * Nulls the six bound fields. The close listener is left on its view.
     */
    @Override public void unbind(T target) {
        target.eventsList = null;
        target.emptyView = null;
        target.titleText = null;
        target.toolbarTitleText = null;
        target.titleBar = null;
        target.snapshotView = null;
    }
}
