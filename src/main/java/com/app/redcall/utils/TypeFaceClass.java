/*
 * Loads the OpenSans-Regular font from the app's assets once, on the first getInstance call, and
 * hands the same Typeface to every caller. The Activity passed on later calls is not used.
 */
package com.app.redcall.utils;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * Singleton class for changing fonts of widget
 */
public class TypeFaceClass {

    private static TypeFaceClass instance = null;
    private Typeface typeface_obj;

    public static TypeFaceClass getInstance(Activity c) {

        if (instance == null) {
            instance = new TypeFaceClass(c);
        }
        return instance;
    }

    private TypeFaceClass(Activity c) {
        typeface_obj = Typeface.createFromAsset(c.getAssets(), "Fonts/OpenSans-Regular.ttf");
    }

    public Typeface getTypeface() {
        return typeface_obj;
    }
}
