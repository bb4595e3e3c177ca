package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.transfer.OldPhoneBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * Job 1: the launcher asks for contacts access when it is missing; with it, it shows the tips with
 * this phone's Bluetooth name, offers the paired phones, probes the chosen one and opens pairing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
public class DMIUITest {
    @Test
    public void tipsPairedPhonesAndTheChosenPhoneOpensPairing() throws Exception {
        ScreenTestSupport.memory();
        DMIUI noPermission = Robolectric.buildActivity(DMIUI.class, new Intent()).setup().get();
        assertEquals(Manifest.permission.WRITE_CONTACTS,
                Shadows.shadowOf(noPermission).getLastRequestedPermission().requestedPermissions[0]);

        OldPhoneBridge.startServer();
        ScreenTestSupport.bluetoothOn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.setName("My New Phone");
        BluetoothDevice oldPhone = ScreenTestSupport.oldPhone("00:11:22:33:44:66", "Old Android");
        Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(oldPhone));
        ScreenTestSupport.memory();
        RuntimeEnvironment.getApplication().getSharedPreferences("dmi_temp_var", 0).edit().clear().commit();
        DMIUI launcher = Robolectric.buildActivity(DMIUI.class, new Intent()).setup().get();
        ScreenTestSupport.settle();

        assertEquals("Turn on Bluetooth", ScreenTestSupport.title(launcher));
        assertEquals("On your OLD PHONE:", ScreenTestSupport.text(launcher, R.id.tip_description_1));
        LinearLayout tips = launcher.findViewById(R.id.tips);
        assertEquals(3, tips.getChildCount());
        TextView second = tips.getChildAt(1).findViewById(R.id.tipsContent);
        assertEquals("Pair your old phone with My New Phone, or choose it from the list of paired phones.",
                second.getText().toString().replace('\u00a0', ' '));
        TextView third = tips.getChildAt(2).findViewById(R.id.tipsContent);
        assertEquals("Make your old phone visible and search for My New Phone.",
                third.getText().toString().replace('\u00a0', ' '));
        assertEquals("[Back]", ScreenTestSupport.footer(launcher));

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose from paired phones", Shadows.shadowOf(chooser).getTitle().toString());
        ListView phones = chooser.findViewById(R.id.listview_choose_paired_phone);
        assertEquals("Old Android", phones.getAdapter().getItem(0));
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent pairing = null;
        for (int i = 0; i < 100 && pairing == null; i++) {
            ScreenTestSupport.settle();
            pairing = Shadows.shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(ViewPairingWith.class.getName(), pairing.getComponent().getClassName());
        assertEquals(oldPhone, pairing.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        assertTrue(launcher.findViewById(R.id.layoutWaitProgress).isShown());
    }

    @Test
    public void anAppleSourceIsScannedFor() {
        ScreenTestSupport.memory();
        ScreenTestSupport.bluetoothOn();
        DMIUI launcher = Robolectric.buildActivity(DMIUI.class, new Intent().putExtra("manufacturer", "apple"))
                .setup().get();
        ScreenTestSupport.settle();
        assertEquals("Tap Next to search for your old phone.", ScreenTestSupport.text(launcher, R.id.TextViewTips5));
        assertEquals("[Next]", ScreenTestSupport.footer(launcher));
        launcher.findViewById(R.id.footer_button_next).performClick();
        assertEquals(ViewSelectYourPhone.class.getName(),
                Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
