package com.quanonix.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.quanonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about box shows the app's own version. */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void showsTheVersionName() {
        AboutDialog about = Robolectric.buildActivity(AboutDialog.class, new Intent()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.TextViewAppVersion)).getText().toString());
    }
}
