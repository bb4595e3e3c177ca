/*
 * Holds a description string and a target rectangle as package-visible fields.
 */
package com.htc.lib1.cc.widget;

import android.graphics.Rect;

class QuickTips$AccessbilityInfo {
    String decription;
    Rect tagetRect;

    QuickTips$AccessbilityInfo() {
    }
}
