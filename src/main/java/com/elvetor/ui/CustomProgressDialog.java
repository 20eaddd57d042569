/*
 * Shows an indeterminate, non-cancelable progress dialog with a custom layout on a transparent,
 * centered, wrap-content window, with an optional text label.
 */
package com.elvetor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvetor.R;

public class CustomProgressDialog extends ProgressDialog {

    private String title;

    public CustomProgressDialog(Context context, String title) {
        this(context);
        this.title = title;
    }

    public CustomProgressDialog(Context context, int resId) {
        this(context);
        this.title = context.getResources().getString(resId);
    }

    /**
     * The attribute set is ignored, so title stays null and onCreate hides the label.
     */
    public CustomProgressDialog(Context context, AttributeSet attributeSet) {
        this(context);
    }

    /**
     * Every public constructor goes through here, so all instances are indeterminate and cannot be
     * dismissed with back or an outside touch.
     */
    private CustomProgressDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_progress_dialog);

        // Clearing the window background lets only the custom layout show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        TextView tv = (TextView) findViewById(R.id.tv);
        // A null or empty title hides the TextView with GONE, so it takes no space.
        if (title == null || title.length() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }
    }
}
