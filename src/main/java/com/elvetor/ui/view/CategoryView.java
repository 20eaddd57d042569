/*
 * A vertical, clickable tile that shows an icon, a name and a coloured bar beneath them. Each
 * click toggles the checked state, recolours the three parts and notifies one listener. Colours
 * come from the tile's XML attributes and from the current theme, and updateTheme rereads the
 * theme ones.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elvetor.R;

public class CategoryView extends LinearLayout implements Checkable, View.OnClickListener {

    @Bind(R.id.icon) ImageView icon;
    @Bind(R.id.name) TextView name;
    @Bind(R.id.bottomView) ImageView bottomView;

    /**
     * Tiles start checked, so a new tile shows its normal colour.
     */
    private boolean checked = true;
    private OnCheckedChangeListener onCheckedChangeListener;
    private int normalColor;
    private int disabledColor;
    /**
     * These are theme colours, reread by updateColors, which updateTheme calls before reapplying
     * the state.
     */
    private int textColor;

    public CategoryView(Context context) {
        this(context, null);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_category, this);
        ButterKnife.bind(this);
        setOnClickListener(this);
        // updateColors loads only theme colours, so it does not depend on the tag attributes read
        // below.
        updateColors(context);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CategoryView, 0, 0);
        // A missing colour falls back to black.
        normalColor = styledAttributes.getColor(R.styleable.CategoryView_categoryColor, Color.BLACK);
        name.setText(styledAttributes.getString(R.styleable.CategoryView_categoryName));
        icon.setImageDrawable(styledAttributes.getDrawable(R.styleable.CategoryView_categoryIcon));
        // Only the bar is tinted here; the name's text colour is first set by applyChecked, on a
        // toggle or on updateTheme.
        bottomView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);

        styledAttributes.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    private void updateColors(Context context) {
        // Indices 0 and 1 in getColor follow this array's order, and a theme lacking an attribute
        // falls back to the colour resource.
        TypedArray ta = context.obtainStyledAttributes(new int[]{R.attr.categoryOffColor, R.attr.categoryTextColor});
        disabledColor = ta.getColor(0, getResources().getColor(R.color.category_off));
        textColor = ta.getColor(1, getResources().getColor(R.color.range_dark));
        ta.recycle();
    }

    public void updateTheme() {
        updateColors(getContext());
        applyChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again changes nothing and sends no callback.
        if (this.checked != checked) {
            this.checked = checked;
            applyChecked(checked);
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(checked);
            }
        }
    }

    private void applyChecked(boolean checked) {
        // Checked shows the bar in the category colour, the icon untinted and the name in the
        // theme text colour; unchecked paints all three in the disabled colour.
        if (checked) {
            bottomView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            icon.clearColorFilter();
            name.setTextColor(textColor);
        } else {
            bottomView.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            icon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
            name.setTextColor(disabledColor);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(boolean checked);
    }
}
