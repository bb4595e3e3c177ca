package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quanonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 3, unsupported branch: the screen says so, and OK ends the app through the finisher. */
@RunWith(RobolectricTestRunner.class)
public class ViewNotSupportedModelTest {
    @Test
    public void unsupportedPhoneIsToldAndOkFinishes() {
        ScreenTestSupport.memory().put("phone_info", ScreenTestSupport.phone("Old Nokia", 3, 0));
        ViewNotSupportedModel screen = Robolectric.buildActivity(ViewNotSupportedModel.class, new Intent()).setup().get();

        assertEquals("Transfer data", ScreenTestSupport.title(screen));
        assertEquals("Sorry, your old phone is not supported. No data was transferred.",
                ScreenTestSupport.text(screen, R.id.TextViewTips1));
        assertEquals("[OK]", ScreenTestSupport.footer(screen));

        BaseActivity.innerMemory.put("btInitStatus", true);
        screen.findViewById(R.id.footer_button_next).performClick();
        assertTrue(screen.isFinishing());
        Intent result = null;
        for (Intent sent : Shadows.shadowOf(screen.getApplication()).getBroadcastIntents()) {
            if ("com.quanonix.action.RESULT".equals(sent.getAction())) {
                result = sent;
            }
        }
        assertEquals(0, result.getIntExtra("resultcode", 1));
    }
}
