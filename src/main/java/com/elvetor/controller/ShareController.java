/*
 * Shares an event by SMS, email, Twitter or Facebook. Each share method creates an
 * EventDataComposer that builds the share text asynchronously by shortening the event's source URL
 * through TinyUrlApi. When the context provides a snapshot view, the composer also captures a
 * picture of the event. Once every expected part is in, the composer calls the method's
 * ReadyCallback, which builds and launches the share. The composer field works as a busy flag:
 * while it is set, further share calls return at once, and each ReadyCallback clears it when it
 * finishes.
 */
package com.elvetor.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elvetor.R;
import com.elvetor.data.model.Event;
import com.elvetor.network.ApiModule;
import com.elvetor.network.api.TinyUrlApi;
import com.elvetor.ui.view.EventSnapshotView;
import com.elvetor.ui.view.SnapshotView;
import com.elvetor.utils.FileUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareController {
    private final TinyUrlApi tinyUrlApi;
    /**
     * Non-null while a share is being composed, so only one share runs at a time per controller.
     */
    private EventDataComposer composer;

    public ShareController() {
        tinyUrlApi = ApiModule.getInstance().getTinyUrlApi();
    }

    public void text(final Context context, final Event event) {
        if (composer != null) {
            return;
        }
        composer = new EventDataComposer(context, event, tinyUrlApi, new ReadyCallback() {
            @Override
            public void onReady(String title, String text, Bitmap snapshot) {
                Intent intent =
                        new Intent(Intent.ACTION_SEND);
                // Targets the stock messaging compose screen directly; the text is set both as
                // sms_body and as EXTRA_TEXT.
                intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
                intent.setData(Uri.parse("sms:"));
                intent.setType("image/png");
                intent.putExtra("sms_body", text);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_STREAM, getSnapshotUri(snapshot, context, event));

                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
                boolean canReceive = true;
                // No activity matches the explicit component, so the component is cleared and the
                // default SMS app is searched for among the activities that accept the same
                // intent.
                if (resolveInfos.isEmpty()) {
                    canReceive = false;
                    // Stock message app not found, fall back to the default messaging app
                    intent.setComponent(null);
                    String smsDefault = "com.google.android.talk";
                    // On API 19+ read the default SMS app from the secure settings
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On KitKat and later, the package named in this secure setting replaces
                        // the hard-coded candidate.
                        smsDefault = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
                    }
                    for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
                        // Check if it is the default messaging app
                        if (resolveInfo.activityInfo.packageName.equals(smsDefault)) {
                            intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            canReceive = true;
                            break;
                        }
                    }
                }

                // If neither the stock screen nor the default app matched, a no-app dialog is
                // shown instead.
                if (canReceive) {
                    context.startActivity(intent);
                } else {
                    showNoAppDialog(context);
                }

                // Clearing the busy flag lets the next share start.
                composer = null;
            }
        });
        composer.compose();
    }

    public void email(final Context context, final Event event) {
        if (composer != null) {
            return;
        }

        composer = new EventDataComposer(context, event, tinyUrlApi, new ReadyCallback() {
            @Override
            public void onReady(String title, String text, Bitmap snapshot) {
                // A mailto SENDTO query finds only email apps. The first match is then targeted
                // with ACTION_SEND so the snapshot can go along as EXTRA_STREAM; when no app
                // matches, the dialog is shown.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_STREAM, getSnapshotUri(snapshot, context, event));

                List<ResolveInfo> infoList = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                if (infoList.isEmpty()) {
                    showNoAppDialog(context);
                } else {
                    ResolveInfo resolveInfo = infoList.get(0);
                    String pkgName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;

                    intent.setAction(Intent.ACTION_SEND);
                    ComponentName cn = new ComponentName(pkgName, className);
                    intent.setComponent(cn);
                    context.startActivity(intent);
                }

                composer = null;
            }
        });
        composer.compose();
    }

    public void tweet(final Context context, final Event event) {
        if (composer != null) {
            return;
        }

        composer = new EventDataComposer(context, event, tinyUrlApi, new ReadyCallback() {
            @Override
            public void onReady(String title, String text, Bitmap snapshot) {
                TweetComposer.Builder builder = new TweetComposer.Builder(context);
                builder.text(text);
                // The image is attached only when a snapshot was taken; without a snapshot view
                // the tweet carries text only.
                if (snapshot != null) {
                    Uri imageUri = getSnapshotUri(snapshot, context, event);
                    builder.image(imageUri);
                }
                builder.show();

                composer = null;
            }
        });
        composer.compose();
    }

    public void postToFacebook(final Context context, final Event event) {
        if (composer != null) {
            return;
        }

        composer = new EventDataComposer(context, event, tinyUrlApi, new ReadyCallback() {
            @Override
            public void onReady(String title, String text, Bitmap snapshot) {
                // The link is the full source URL, not the shortened one; the cover image is added
                // only when its URL is non-empty.
                ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(event.getSourceUrl()))
                        .setContentTitle(title)
                        .setContentDescription(text);

                String coverUrl = event.getCoverUrl();
                if (!TextUtils.isEmpty(coverUrl)) {
                    content.setImageUrl(Uri.parse(coverUrl));
                }
                // The context must be an Activity here, because the cast would otherwise fail.
                ShareDialog.show((Activity) context, content.build());

                composer = null;
            }
        });
        // Marks the picture as done so that checkReady waits only for the text, and then starts
        // only the text request.
        composer.noSnapshot();
        composer.composeEventText();
    }

    private Uri getSnapshotUri(Bitmap snapshot, Context context, Event event) {
        // The file name is the author's name plus ".png"; FileUtils saves the bitmap and returns
        // its Uri.
        return FileUtils.saveBitmapToFile(context, event.getAuthor().getName() + ".png", snapshot);
    }

    private void showNoAppDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_app_installed)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private interface ReadyCallback {
        void onReady(String title, String text, Bitmap snapshot);
    }

    /**
     * Collects the asynchronous parts of a share. It serves as both the Retrofit callback for the
     * short URL request and the listener for the snapshot view, and each arrival stores its part
     * and calls checkReady.
     */
    private static class EventDataComposer implements Callback<Response>, SnapshotView.SnapshotListener {
        private final TinyUrlApi api;
        private final Event event;
        private final Context context;
        private final SnapshotViewProvider viewProvider;
        private final ReadyCallback callback;
        /**
         * True when no picture is expected, either because noSnapshot was called or because there
         * is no view provider.
         */
        private boolean snapshotReady;
        private Bitmap snapshot;
        private String text;

        public EventDataComposer(Context context, Event event, TinyUrlApi api, ReadyCallback callback) {
            this.context = context;
            this.event = event;
            this.api = api;
            this.callback = callback;
            // Only a context that implements SnapshotViewProvider can supply the view that takes
            // the picture.
            if (context instanceof SnapshotViewProvider) {
                viewProvider = (SnapshotViewProvider)context;
            } else {
                viewProvider = null;
            }
        }

        private void noSnapshot() {
            snapshotReady = true;
        }

        private void compose() {
            composeEventText();
            composeEventPicture();
        }

        private void checkReady() {
            // Fires once the text exists and the picture is either taken or not expected. For
            // example, if the text arrives first while snapshotReady is false, nothing happens
            // until onSnapshot supplies the bitmap. The analytics share event is logged after the
            // callback.
            if ((snapshotReady || snapshot != null) && text != null) {
                String title = context.getString(R.string.event_share_title,
                        event.getTitle(), event.getAuthor().getName());
                callback.onReady(title, text, snapshot);
                AnalyticsController.INSTANCE.sendEvent(R.string.amp_event_share_event);
            }
        }

        private void composeEventText() {
            api.getTinyUrl(event.getSourceUrl(), this);
        }

        private void composeEventPicture() {
            if (viewProvider != null) {
                EventSnapshotView snapshotView = viewProvider.getSnapshotView();
                snapshotView.setSnapshotListener(this);
                // The view reports back through onSnapshot once the picture is ready.
                snapshotView.takeSnapshotOf(event);
            } else {
                // Without a provider there is no picture, so the text request alone decides when
                // onReady fires.
                snapshotReady = true;
                checkReady();
            }
        }

        @Override
        public void success(Response shortUrlResponse, Response response) {
            StringBuilder builder = new StringBuilder();
            try {
                // The response body is read as the short URL, with its lines joined without
                // separators; a read error keeps whatever was read so far, possibly nothing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(shortUrlResponse.getBody()
                        .in()));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String url = builder.toString();
            text = context.getString(R.string.event_share_text, url);
            checkReady();
        }

        @Override
        public void failure(RetrofitError error) {
            // On failure the full source URL goes into the text, so the share still proceeds.
            text = context.getString(R.string.event_share_text, event.getSourceUrl());
            checkReady();
        }

        @Override
        public void onSnapshot(Bitmap bitmap) {
            snapshot = bitmap;
            checkReady();
        }
    }

    public interface SnapshotViewProvider {
        EventSnapshotView getSnapshotView();
    }
}
