/*
 * Uses reflection on InputMethodManager's private view fields and nulls any that still point at a
 * view of the given activity. Each field is tried separately, so a field that cannot be read does
 * not stop the others.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Clears the views of a leaving screen that the system's input method manager still holds, so the
 * screen can be freed.
 */
public class InputMethodLeakFixer {
    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void clearInputMethodReferences(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : FIELDS) {
            try {
                Field f = InputMethodManager.class.getDeclaredField(name);
                f.setAccessible(true);
                Object held = f.get(imm);
                // Only views whose context is this activity are cleared; a view belonging to
                // another screen is left in place.
                if (held instanceof View && ((View) held).getContext() == activity) {
                    f.set(imm, null);
                }
            } catch (Throwable ignored) {
                // The field is not there on this Android version.
            }
        }
    }
}
