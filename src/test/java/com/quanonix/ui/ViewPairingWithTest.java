package com.quanonix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.RemoteException;

import com.quanonix.R;
import com.quanonix.service.DMIMessage;
import com.quanonix.service.DMIMsgParam;
import com.quanonix.service.DMIPairQueryService;
import com.quanonix.service.DMIPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Job 3: pairing shows the PIN, the phone's answers lead on to the transfer, Cancel asks first. */
@RunWith(RobolectricTestRunner.class)
public class ViewPairingWithTest {
    private static void send(ViewPairingWith screen, int what, Object obj) throws RemoteException {
        DMIMessage msg = new DMIMessage();
        msg.what = what;
        msg.obj = obj;
        screen.serviceCallback.onMessage(msg);
    }

    @Test
    public void pinIsShownAndTheIdentifiedPhoneGoesOnToTransfer() throws Exception {
        ScreenTestSupport.memory();
        ScreenTestSupport.bluetoothOn();
        ScreenTestSupport.serveBinding(DMIPairQueryService.class);
        BluetoothDevice device = ScreenTestSupport.oldPhone("00:11:22:33:44:55", "Old Nokia");
        ViewPairingWith screen = Robolectric.buildActivity(ViewPairingWith.class,
                new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, device)).setup().get();
        ScreenTestSupport.settle();
        assertEquals("Pairing", ScreenTestSupport.title(screen));
        assertEquals("[Cancel]", ScreenTestSupport.footer(screen));

        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN));
        ScreenTestSupport.settle();
        assertEquals("Enter the passcode 1234 on Old Nokia to pair the phones.",
                ScreenTestSupport.text(screen, R.id.TextViewTips1));

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        screen.findViewById(R.id.footer_button_mid).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to cancel the transfer?", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ScreenTestSupport.settle();

        DMIMsgParam model = new DMIMsgParam();
        model.text = "Nokia 6300";
        send(screen, 304, model);
        send(screen, 305, new DMIPhone.DMIPhoneModule(0));
        DMIMsgParam proc = new DMIMsgParam();
        proc.strings.add("communication");
        proc.strings.add("Nokia,6300");
        send(screen, 306, proc);
        DMIMsgParam history = new DMIMsgParam();
        history.text = "{}";
        send(screen, 308, history);
        send(screen, 309, new DMIMsgParam());
        ScreenTestSupport.settle();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewReadWriteData.class.getName(), next.getComponent().getClassName());
        DMIPhone phone = (DMIPhone) BaseActivity.innerMemory.get("phone_info");
        assertEquals("Nokia 6300", phone.phoneModel);
        assertEquals("Old Nokia", phone.btDevice.name);
    }
}
