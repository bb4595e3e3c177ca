// Stand-in for the HTC UI SDK's HtcCommonUtil (com.htc.lib1.cc.util): theme colour from the
// activity's theme, no theme textures, and theme-change observers kept per theme type.
package com.htc.lib1.cc.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HtcCommonUtil {

    public interface ThemeChangeObserver {
        void onThemeChange(int type);
    }

    private static final HashMap<Integer, List<ThemeChangeObserver>> observers = new HashMap<>();

    /** The theme's primary colour; the category picks nothing else here. */
    public static int getCommonThemeColor(Context context, int category) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        int color = a.getColor(0, 0xff808080);
        a.recycle();
        return color;
    }

    /** No theme textures exist outside HTC's themes. */
    public static Drawable getCommonThemeTexture(Context context, int type) {
        return null;
    }

    public static void initTheme(Activity activity, int category) {
    }

    public static void updateCommonResConfiguration(Context context) {
    }

    public static synchronized void registerThemeChangeObserver(Context context, int type,
            ThemeChangeObserver observer) {
        observers.computeIfAbsent(type, k -> new ArrayList<>()).add(observer);
    }

    public static synchronized void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer) {
        List<ThemeChangeObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public static void notifyChange(Context context, int type) {
        List<ThemeChangeObserver> list;
        synchronized (HtcCommonUtil.class) {
            list = new ArrayList<>(observers.getOrDefault(type, new ArrayList<>()));
        }
        for (ThemeChangeObserver observer : list) {
            observer.onThemeChange(type);
        }
    }
}
