package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The boot receiver, found from the manifest and run on BOOT_COMPLETED. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    @Test
    public void bootClearsTheOobePreferencesAndOtherActionsDoNot() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("oobe", Context.MODE_PRIVATE);
        prefs.edit().putString("manufacturer", "apple").commit();

        Intent other = new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        new BootCompletedReceiver().onReceive(context, other);
        assertEquals("apple", prefs.getString("manufacturer", null));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(1, context.getPackageManager()
                .queryBroadcastReceivers(boot, 0).size());
        context.sendBroadcast(boot);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getAll().isEmpty());
    }
}
