// Stand-in for the HTC UI SDK's HtcResUtil (com.htc.lib1.cc.util.res): whether labels are shown in
// capitals for the current locale.
package com.htc.lib1.cc.util.res;

import android.content.Context;

import java.util.Locale;

public class HtcResUtil {

    /** True when the locale's script has letter case, i.e. its own name changes when upper-cased. */
    public static boolean isInAllCapsLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String name = locale.getDisplayLanguage(locale);
        return !name.isEmpty() && !name.toUpperCase(locale).equals(name.toLowerCase(locale));
    }
}
