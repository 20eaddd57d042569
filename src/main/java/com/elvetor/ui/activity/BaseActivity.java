/*
 * Base for the app's activities: it picks a light or dark theme from DayNightManager and registers
 * a DayNightHelper on EventBus so that a day/night event re-themes the open screen. It also offers
 * a single loading dialog, error and message dialogs, and status bar colouring. Subclasses that
 * want live re-theming override the three attribute maps, and reinitTheme resolves each theme
 * attribute and pushes the resulting resource onto the listed views. The helper is registered once
 * in ensureInit and unregistered in onDestroy.
 */
package com.elvetor.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.R;
import com.elvetor.controller.AnalyticsController;
import com.elvetor.network.response.ErrorResponse;
import com.elvetor.receiver.DayNightManager;
import com.elvetor.ui.CustomProgressDialog;
import com.elvetor.utils.BusEvents;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Non-null exactly while a loading dialog is shown; isLoading depends on this.
     */
    private Dialog progressDialog;
    private int style;
    /**
     * Mode applied by the last updateTheme call, read by DayNightHelper to ignore events that
     * match the current mode.
     */
    boolean isNight;
    private DayNightHelper dayNightHelper;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates with init true so the day or night theme is applied; the null check in
        // ensureInit makes the second call here do nothing.
        onCreate(savedInstanceState, true);
        ensureInit();
    }


    /**
     * Callers passing init false skip updateTheme, leaving style at 0 and the theme unchanged, but
     * still get analytics and the day/night listener.
     */
    public void onCreate(Bundle savedInstanceState, boolean init) {
        super.onCreate(savedInstanceState);
        if (init) {
            updateTheme();
        }
        ensureInit();
    }

    /**
     * Guarded by the helper being null, so analytics init and EventBus registration happen once
     * per activity even when both onCreate paths call this.
     */
    private void ensureInit() {
        if (dayNightHelper == null) {
            AnalyticsController.init(this);
            dayNightHelper = new DayNightHelper(this);
            EventBus.getDefault().register(dayNightHelper);
        }
    }

    /**
     * setTheme only affects attributes resolved afterwards, which is why reinitTheme re-applies
     * resources to existing views by hand.
     */
    private void updateTheme() {
        isNight = DayNightManager.isNight();
        style = isNight ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
        setTheme(style);
    }

    public int getStyle() {
        return style;
    }


    /**
     * Does nothing if a dialog is already up, so repeated calls never stack dialogs and the first
     * message stays.
     */
    public void showLoadingDialog(String message) {
        if (!isLoading()) {
            progressDialog = new CustomProgressDialog(this, message);
            progressDialog.show();
        }
    }

    public boolean isLoading() {
        return progressDialog != null;
    }

    public void hideLoadingDialog() {
        if (isLoading()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Falls back to the text "Error!" when the body is absent or fails to convert (the
     * RuntimeException is only logged), then shows the message in a dialog.
     */
    public void processError(RetrofitError error) {
        String message = "Error!";
        try {
            ErrorResponse errorResponse = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
            if (errorResponse != null) {
                message = errorResponse.getMessage();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        showDialog(message);
    }


    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The listener is empty because the dialog closes itself when a button is pressed.
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @TargetApi(21)
    public void setStatusBarColor(@ColorInt int color) {
        // Below API 21 this does nothing; on 21+ the translucent flag is cleared and system bar
        // background drawing is enabled, both of which setStatusBarColor needs before the colour
        // shows.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open loading dialog so it is not left attached to a destroyed window.
        hideLoadingDialog();
        if (dayNightHelper != null) {
            EventBus.getDefault().unregister(dayNightHelper);
        }
    }

    /**
     * The new theme is set first so that obtainStyledAttributes in applyAttrStyle resolves against
     * it.
     */
    public void reinitTheme() {
        updateTheme();
        applyAttrStyle(getBackgroundAttrMap(), new ActionSetBackground());
        applyAttrStyle(getTextColorAttrMap(), new ActionSetTextColor());
        applyAttrStyle(getSrcAttrMap(), new ActionSetSrc());
    }

    /**
     * Maps a theme attribute id to the view ids that take its resolved resource; the empty
     * defaults make reinitTheme change nothing unless overridden.
     */
    public SparseArray<int[]> getBackgroundAttrMap() {
        return new SparseArray<int[]>();
    }

    public SparseArray<int[]> getTextColorAttrMap() {
        return new SparseArray<int[]>();
    }

    public SparseArray<int[]> getSrcAttrMap() {
        return new SparseArray<int[]>();
    }

    /**
     * Key i of the map becomes index i of the TypedArray, so getResourceId(i, 0) fetches the
     * resource for that key's views, and an attribute the theme lacks yields 0. SparseArray gives
     * its keys in ascending order, which obtainStyledAttributes expects. Example: an entry attr ->
     * [a, b] gives views a and b the same resolved resource.
     */
    public void applyAttrStyle(SparseArray<int[]> attrToViewId, Action action) {
        int[] attrArray = new int[attrToViewId.size()];
        for (int i = 0; i < attrToViewId.size(); i++) {
            attrArray[i] = attrToViewId.keyAt(i);
        }
        TypedArray a = obtainStyledAttributes(attrArray);
        for (int i = 0; i < attrToViewId.size(); i++) {
            int[] ids = attrToViewId.valueAt(i);
            for (int id : ids) {
                View view = findViewById(id);
                int resId = a.getResourceId(i, 0);
                action.apply(view, resId);
            }
        }

        // Returns the TypedArray to its pool, so it must come after every read.
        a.recycle();
    }

    /**
     * Object registered on EventBus; onEventMainThread is found by its name, hence the unused
     * suppression, and runs on the UI thread so views can be changed.
     */
    public static class DayNightHelper {
        private final BaseActivity activity;

        public DayNightHelper(BaseActivity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(BusEvents.DayNightEvent event) {
            // Re-themes only when the event's mode differs, so repeated events for the same mode
            // are ignored.
            if (activity.isNight != event.isNight()) {
                activity.reinitTheme();
            }
        }

    }

    /**
     * Applies one resolved resource id to a view; the type parameter lets each implementation take
     * the view subclass it needs.
     */
    public interface Action<V extends View> {
        void apply(V view, int resId);
    }

    public static class ActionSetBackground implements Action<View> {
        @Override
        public void apply(View view, int resId) {
            view.setBackgroundResource(resId);
        }
    }

    public static class ActionSetTextColor implements Action<TextView> {
        @Override
        public void apply(TextView view, int resId) {
            // resId is treated as a colour resource here, so attributes in the text colour map
            // must resolve to colours.
            int color = view.getContext().getResources().getColor(resId);
            view.setTextColor(color);
        }
    }

    public static class ActionSetSrc implements Action<ImageView> {
        @Override
        public void apply(ImageView view, int resId) {
            view.setImageResource(resId);
        }
    }
}
