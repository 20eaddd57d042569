/*
 * Resolves a theme attribute, through the context's current theme, to the resource id it points
 * at. It returns 0 when the attribute is unset and recycles the TypedArray before returning.
 */
package com.elvetor.utils;

import android.content.Context;
import android.content.res.TypedArray;

public final class UiUtils {

    private UiUtils() {

    }

    public static int getResourceId(Context context, int styleableAttribute) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{styleableAttribute});
        int result = attributes.getResourceId(0, 0);
        attributes.recycle();
        return result;
    }

}
