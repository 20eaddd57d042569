/*
 * Binds the settings screen's Done, Cancel, Logout, feedback, FAQ and terms views to their
 * handlers on a SettingsActivity, after the parent binder has bound the inherited
 * registration-form views. Each view is looked up with findRequiredView, which throws with the
 * given description if the layout lacks that id.
 */
package com.elvetor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvetor.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends BaseRegistrationActivity$$ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first, so the fields inherited from BaseRegistrationActivity are
        // set before the settings-specific ones.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onDoneClick'");
        target.doneBtn = view;
        // A debouncing listener lets a quick burst of taps trigger the handler once, rather than
        // once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onDoneClick();
            }
        });
        // Cancel is not kept in a field. Only its click listener links it to the target, and the
        // same holds for the rest of the views below.
        view = finder.findRequiredView(source, R.id.cancelBtn, "method 'onCancelClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = finder.findRequiredView(source, R.id.logout, "method 'onLogoutClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onLogoutClick();
            }
        });
        view = finder.findRequiredView(source, R.id.sendThoughts, "method 'onSendThoughtsClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onSendThoughtsClick();
            }
        });
        view = finder.findRequiredView(source, R.id.FAQ, "method 'onFAQClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onFAQClick();
            }
        });
        view = finder.findRequiredView(source, R.id.termsOfService, "method 'onTermsOfServiceClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onTermsOfServiceClick();
            }
        });
    }

    /**
     * Unbind clears the parent's fields and then doneBtn, the only field this binder sets.
     */
    @Override public void unbind(T target) {
        super.unbind(target);
        target.doneBtn = null;
    }
}
