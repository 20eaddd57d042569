/*
 * Shows an event's source page. onCreate reads the Event from the launch intent and colours the
 * toolbar and status bar with the event category's colour. It then fetches the source URL with
 * OkHttp and hands the HTML to the WebView. The body is read on an OkHttp thread and loaded on the
 * UI thread. The call is tagged with the activity so that onDestroy can cancel it. A share bar
 * slides up on request, and any touch it does not consume hides it.
 */
package com.elvetor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.controller.ShareController;
import com.elvetor.data.model.Event;
import com.elvetor.ui.view.BarAnimator;
import com.elvetor.ui.view.EventSnapshotView;
import com.elvetor.ui.view.ShareBar;
import com.elvetor.utils.FileUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class MoreDetailsActivity extends BaseActivity implements ShareController.SnapshotViewProvider,
        com.squareup.okhttp.Callback {
    /**
     * Intent key under which start stores the parcelable Event and getEvent reads it back.
     */
    private static final String EXTRA_EVENT = "extra_event";

    @Bind(R.id.shareBar)
    ShareBar shareBar;

    @Bind(R.id.barAnimator)
    BarAnimator barAnimator;

    @Bind(R.id.webView)
    WebView webView;

    @Bind(R.id.toolBar)
    View toolbar;

    @Bind(R.id.eventsSnapshotView)
    EventSnapshotView snapshotView;

    /**
     * Null until getEvent first runs, then cached.
     */
    private Event event;

    /**
     * One client per activity. The call it starts is tagged with this activity, and onDestroy
     * cancels calls by that tag.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static void start(Context context, Event event) {
        Intent intent = new Intent(context, MoreDetailsActivity.class);
        intent.putExtra(EXTRA_EVENT, event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_details);
        ButterKnife.bind(this);
        // This local shadows the field but holds the same object, since getEvent fills the field
        // first.
        Event event = getEvent();
        shareBar.setEvent(event);
        barAnimator.setAnimDirection(BarAnimator.DIRECTION_UP);
        int color = event.getCategory().getColor(this);
        toolbar.setBackgroundColor(color);
        setStatusBarColor(color);
        // The same agent string is set on the WebView settings and sent as the OkHttp User-Agent
        // header, so the page fetch and the WebView's own loads identify alike.
        final String CUSTOM_USER_AGENT = "Custom-Agent";
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(CUSTOM_USER_AGENT);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient());
        final Request.Builder okRequest = new Request.Builder()
                .url(event.getSourceUrl())
                .addHeader("User-Agent", CUSTOM_USER_AGENT)
                .tag(this)
                .get();
        // enqueue runs the call off the main thread. onResponse and onFailure are called on an
        // OkHttp thread, which is why both post their UI work through runOnUiThread.
        client.newCall(okRequest.build()).enqueue(this);
    }

    private float getScale(float oldWidth) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return (size.x * 100.0f) / oldWidth;
    }

    private Event getEvent() {
        // The intent is read once; later calls return the cached field.
        if (event == null) {
            event = getIntent().getParcelableExtra(EXTRA_EVENT);
        }
        return event;
    }

    @Override
    public EventSnapshotView getSnapshotView() {
        return snapshotView;
    }

    @OnClick(R.id.shareBtn)
    void onShareClicked() {
        barAnimator.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is checked before normal dispatch: one the bar animator does not consume
        // hides the bar, yet the touch still reaches the views beneath. The null check covers
        // touches that arrive while the animator is not bound.
        if (barAnimator != null && !barAnimator.consumesEvent(ev)) {
            barAnimator.hide();
        }
        return super.dispatchTouchEvent(ev);
    }

    @OnClick(R.id.closeBarBtn)
    void onCloseBarClicked() {
        barAnimator.hide();
    }

    @OnClick(R.id.closeBtn)
    void onCloseClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the page fetch tagged with this activity, which then reaches onFailure with
        // isFinishing true.
        client.cancel(this);
    }

    private static class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
            // Any SSL error cancels the load rather than letting it proceed.
            handler.cancel();
        }

    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A fetch cancelled by onDestroy is no failure to report.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MoreDetailsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResponse(final Response response) throws IOException {
        // The whole body is read into a string on the OkHttp thread; the WebView is touched only
        // inside the Runnable.
        final String data = FileUtils.getStringFromInputStream(response.body().byteStream());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL of the request that produced the response, after any redirects, serves
                // as the base URL, so relative links and resources resolve against the source
                // site. The MIME type and encoding are fixed at text/html and utf-8.
                webView.loadDataWithBaseURL(response.request().urlString(), data, "text/html", "utf-8", null);
            }
        });
    }
}
