/*
 * Stand-in for APEditText of alterplay's custompat library, which no package registry serves.
 * Only the members the app calls.
 */
package com.alterplay.custompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in a font from the assets. The layout names the font's asset path in the
 * customFont attribute (of the app's resources, as a library's attr would be merged into them).
 */
public class APEditText extends EditText {

    private Typeface font;

    public APEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int attr = context.getResources().getIdentifier("customFont", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            String path = a.getString(0);
            a.recycle();
            if (path != null) {
                font = Typeface.createFromAsset(context.getAssets(), path);
            }
        }
        restoreFont();
    }

    /**
     * Sets the font again; setInputType puts back a default typeface.
     */
    public void restoreFont() {
        if (font != null) {
            setTypeface(font);
        }
    }
}
