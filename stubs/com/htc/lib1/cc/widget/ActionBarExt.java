// Stand-in for the HTC UI SDK's ActionBarExt (com.htc.lib1.cc.widget): wraps the activity's
// ActionBar (which may be null) and puts a custom container into it.
package com.htc.lib1.cc.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

public class ActionBarExt {
    private final ActionBar actionBar;
    private final ActionBarContainer container;

    public ActionBarExt(Activity activity, ActionBar actionBar) {
        this.actionBar = actionBar;
        container = new ActionBarContainer(activity);
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(container);
        }
    }

    public ActionBarContainer getCustomContainer() {
        return container;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(drawable);
        }
    }
}
