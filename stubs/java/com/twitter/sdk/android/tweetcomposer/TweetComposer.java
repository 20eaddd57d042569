/*
 * Stand-in for TweetComposer of Twitter's tweet-composer kit, which no package registry serves.
 * Only the members the app calls.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TweetComposer {

    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

    /**
     * Opens the Twitter app's composer with the text and image when the app is installed,
     * otherwise the web tweet page with the text in a browser.
     */
    public static class Builder {
        private final Context context;
        private String text = "";
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(TWITTER_PACKAGE);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, image);
            } else {
                intent.setType("text/plain");
            }
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(WEB_INTENT + URLEncoder.encode(text, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError(e);
                }
            }
            context.startActivity(intent);
        }
    }
}
