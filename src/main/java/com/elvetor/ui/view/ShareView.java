package com.elvetor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetor.R;
import com.elvetor.utils.UiUtils;

/**
 * One share button: an icon over its name, both taken from the layout's shareIcon and shareName
 * attributes, the name in the theme's bloomTextColor. The themes change them later through setIcon
 * and setTextColor.
 */
public class ShareView extends LinearLayout {

    private final ImageView icon;
    private final TextView name;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        icon = new ImageView(context);
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShareView);
        icon.setImageDrawable(a.getDrawable(R.styleable.ShareView_shareIcon));
        name.setText(a.getString(R.styleable.ShareView_shareName));
        a.recycle();
        // The same theme colour that reinitTheme gives the name later.
        setTextColor(UiUtils.getResourceId(context, R.attr.bloomTextColor));
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setTextColor(int colorRes) {
        name.setTextColor(getResources().getColor(colorRes));
    }
}
