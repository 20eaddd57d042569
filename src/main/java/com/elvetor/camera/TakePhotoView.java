package com.elvetor.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetor.R;
import com.elvetor.ui.RequestCodes;

/**
 * Overlay over a form with three choices: take a photo with the device's camera, pick one from
 * its gallery, or cancel. It starts hidden, the form shows it, and any choice or a tap beside the
 * choices hides it again. A choice starts PhotoActivity for GET_PHOTO, so the picture reaches the
 * form's onActivityResult with the path of a PNG copy in "photo_path".
 */
public class TakePhotoView extends FrameLayout implements View.OnClickListener {

    private final TextView takeBtn;
    private final TextView pickBtn;
    private Activity activity;

    public TakePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setBackgroundColor(0x99000000);
        setOnClickListener(this);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        takeBtn = addButton(panel, context.getString(R.string.take_photo));
        pickBtn = addButton(panel, context.getString(R.string.choose_photo));
        addButton(panel, context.getString(android.R.string.cancel));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView addButton(LinearLayout panel, String text) {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(this);
        panel.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * The activity that receives the picture. Must be called before the view is shown.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == takeBtn || v == pickBtn) {
            activity.startActivityForResult(new Intent(activity, PhotoActivity.class)
                    .putExtra(PhotoActivity.EXTRA_PICK, v == pickBtn), RequestCodes.GET_PHOTO);
        }
        setVisibility(GONE);
    }
}
