package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.quanonix.R;
import com.quanonix.service.DMIScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: the scan screen lists the phones found through the scan service, and Next pairs. */
@RunWith(RobolectricTestRunner.class)
public class ViewSelectYourPhoneTest {
    @Test
    public void foundPhonesAreListedAndNextOpensPairing() throws Exception {
        ScreenTestSupport.memory();
        ScreenTestSupport.bluetoothOn();
        ScreenTestSupport.serveBinding(DMIScanService.class);
        ViewSelectYourPhone screen = Robolectric.buildActivity(ViewSelectYourPhone.class, new Intent()).setup().get();
        ScreenTestSupport.settle();
        assertEquals("Searching for phones", ScreenTestSupport.title(screen));
        assertEquals("[Back][Stop][Next]", ScreenTestSupport.footer(screen));

        BluetoothDevice found = ScreenTestSupport.oldPhone("00:11:22:33:44:55", "Old Nokia");
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ScreenTestSupport.settle();
        ListView list = screen.findViewById(R.id.ListViewSelect);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Old Nokia", list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.footer_button_next).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPairingWith.class.getName(), next.getComponent().getClassName());
        assertEquals(0, BaseActivity.innerMemory.get("targetPhoneSelector"));

        screen.Dlg_rescan_count();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Make sure your old phone is visible to other Bluetooth devices, then scan again.",
                Shadows.shadowOf(dialog).getMessage().toString());
    }
}
