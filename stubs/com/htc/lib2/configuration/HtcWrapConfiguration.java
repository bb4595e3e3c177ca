// Stand-in for the HTC SDK's HtcWrapConfiguration (com.htc.lib2.configuration): HTC's own font
// scale does not exist here, so the system font scale is the one applied and compared.
package com.htc.lib2.configuration;

import android.content.Context;

public class HtcWrapConfiguration {

    /** Nothing beyond the system font scale is applied; returns whether one is set. */
    public static boolean applyHtcFontscale(Context context) {
        return context.getResources().getConfiguration().fontScale != 1.0f;
    }

    public static boolean checkHtcFontscaleChanged(Context context, float fontScale) {
        return context.getResources().getConfiguration().fontScale != fontScale;
    }
}
