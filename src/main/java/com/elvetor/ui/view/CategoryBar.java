/*
 * A horizontal strip of five checkable category views that slides in from above. Each view reports
 * its toggles to the bar, which forwards a single filter-changed callback. A listener can then
 * read the checked set as numbers through getSelectedCategories. While hidden, the bar sits
 * shifted up by a resource height and swallows touches.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elvetor.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryBar extends LinearLayout implements CategoryView.OnCheckedChangeListener {

    @Bind(R.id.arts) CategoryView arts;
    @Bind(R.id.sports) CategoryView sports;
    @Bind(R.id.music) CategoryView music;
    @Bind(R.id.entertainment) CategoryView entertainment;
    @Bind(R.id.foods) CategoryView foods;
    /**
     * The pixel distance the bar moves up when hidden, read once in the constructor.
     */
    private final int hideHeight;
    private OnFilterChangedListener onFilterChangedListener;
    /**
     * Flips as soon as show or hide is called rather than when the animation ends, so a repeated
     * call in between is ignored.
     */
    private boolean visible = false;

    public CategoryBar(Context context) {
        this(context, null);
    }

    public CategoryBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.category_bar, this);
        // Binding has to follow the inflate, because the five fields are found in that layout and
        // used on the next lines.
        ButterKnife.bind(this);

        arts.setOnCheckedChangeListener(this);
        sports.setOnCheckedChangeListener(this);
        music.setOnCheckedChangeListener(this);
        entertainment.setOnCheckedChangeListener(this);
        foods.setOnCheckedChangeListener(this);

        hideHeight = getResources().getDimensionPixelSize(R.dimen.category_bar_hide_height);
        setOrientation(HORIZONTAL);

        // visible is still false here, so every new bar starts hidden, without animation.
        if (!visible) {
            setTranslationY(-hideHeight);
        }
    }

    public void hide() {
        if (visible) {
            animate().translationY(-hideHeight);
            visible = false;
        }
    }

    public void show() {
        if (!visible) {
            animate().translationY(0);
            visible = true;
        }
    }

    public void updateTheme() {
        arts.updateTheme();
        sports.updateTheme();
        music.updateTheme();
        entertainment.updateTheme();
        foods.updateTheme();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //while hidden, intercept touches so the category views
        //can't be toggled
        return !visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Each checked view adds its fixed number in the order arts 1, sports 4, music 3,
     * entertainment 2, foods 5. Checking sports and foods gives [4, 5], and checking none gives
     * [-1].
     */
    public Integer[] getSelectedCategories() {
        List<Integer> categories = new ArrayList<>();
        if (arts.isChecked()) {
            categories.add(1);
        }
        if (sports.isChecked()) {
            categories.add(4);
        }
        if (music.isChecked()) {
            categories.add(3);
        }
        if (entertainment.isChecked()) {
            categories.add(2);
        }
        if (foods.isChecked()) {
            categories.add(5);
        }
        //if nothing is selected, fall back to -1 (no category)
        if (categories.size() == 0) {
            categories.add(-1);
        }
        return categories.toArray(new Integer[0]);
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (onFilterChangedListener != null) {
            onFilterChangedListener.onCategoryFilterChanged();
        }
    }

    public interface OnFilterChangedListener {

        void onCategoryFilterChanged();
    }

    public void setOnFilterChangedListener(OnFilterChangedListener onFilterChangedListener) {
        this.onFilterChangedListener = onFilterChangedListener;
    }
}
