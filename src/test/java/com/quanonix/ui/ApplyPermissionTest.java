package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.quanonix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Job 7's permission prompt: asked for contacts, it reports the answer, or offers the settings. */
@RunWith(RobolectricTestRunner.class)
public class ApplyPermissionTest {
    private static final String[] CONTACTS = {Manifest.permission.WRITE_CONTACTS};

    private static boolean confirmed(ApplyPermission activity) {
        for (Intent sent : Shadows.shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("user_confirmed_permission".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantIsReportedAndPermanentDenialOffersSettings() {
        Intent start = new Intent().setClassName("com.quanonix", "com.quanonix.ui.ApplyPermission")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplyPermission granted = Robolectric.buildActivity(ApplyPermission.class, start).setup().get();
        ShadowApplication app = Shadows.shadowOf(granted.getApplication());
        assertEquals(Manifest.permission.WRITE_CONTACTS,
                Shadows.shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        app.grantPermissions(Manifest.permission.WRITE_CONTACTS);
        granted.onRequestPermissionsResult(2, CONTACTS, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        assertTrue(confirmed(granted));

        app.clearBroadcastIntents();
        ApplyPermission denied = Robolectric.buildActivity(ApplyPermission.class, start).setup().get();
        denied.onRequestPermissionsResult(2, CONTACTS, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Transfer", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals("To continue, allow Transfer data to access your contacts in Settings > Permissions.",
                ((TextView) dialog.findViewById(R.id.permission_explanation)).getText().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(denied.isFinishing());
        assertTrue(confirmed(denied));
    }

    @Test
    public void anInterruptedRequestCountsAsDenied() {
        Intent start = new Intent().setClassName("com.quanonix", "com.quanonix.ui.ApplyPermission")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplyPermission activity = Robolectric.buildActivity(ApplyPermission.class, start).setup().get();
        activity.onRequestPermissionsResult(2, new String[0], new int[0]); // the system's answer when cancelled
        assertEquals("Settings", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
