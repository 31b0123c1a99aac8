/*
 * The apply method is looked up once by reflection when the class loads. If it is absent, or
 * invoking it fails, the editor falls back to a synchronous commit.
 */
package com.pelrevex.audio_play.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Uses Editor.apply() when the platform has it, otherwise falls back to commit().
public class EditorCompat {
    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            // This returns null on platforms lacking apply, which makes apply below choose commit.
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            return null;
        }
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {
                // NOOP
            }
        }
        editor.commit();
    }
}
