package com.quanonix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.quanonix.bluetooth.BluetoothConfig;
import com.quanonix.bluetooth.OldPhone;
import com.quanonix.transfer.OldPhoneBridge;
import com.quanonix.ui.NestedIntMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DMIPairQueryServiceIdentifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MessageLog log = new MessageLog();
    private SvrAllInterface query;

    @Before
    public void bind() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        DMIPairQueryService service = Robolectric.buildService(DMIPairQueryService.class).create().startCommand(0, 1).get();
        query = log.connect(service.onBind(new Intent(app, DMIPairQueryService.class)));
    }

    private DMIPhone.DMIPhoneModule module(int type, boolean selected) {
        DMIPhone.DMIPhoneModule m = new DMIPhone.DMIPhoneModule(type);
        m.enabled = true;
        m.selected = selected;
        m.status = 1;
        m.writeCount = 3;
        return m;
    }

    @Test
    @Config(shadows = {OldPhoneBridge.Adapter.class, OldPhoneBridge.Device.class})
    public void identifiesAnAndroidPhoneRunningTheServer() throws Exception {
        OldPhoneBridge.startServer(); // the old phone runs this app's server
        BluetoothDevice old = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        DMIBTDevice chosen = new DMIBTDevice(old, "Old phone", old.getAddress());
        DMIPhone earlier = new DMIPhone(); // an earlier run copied settings and alarms, not messages
        earlier.btDevice = chosen;
        earlier.modules.addAll(Arrays.asList(module(7, true), module(8, true), module(2, false)));
        OpHistoryStore.saveHistory(app, earlier, new NestedIntMap());

        query.isPaired(chosen); // the screen's connect(device)
        log.await(307, 10000);
        DMIPhone phone = new DMIPhone(); // as PairingMessageHandler fills it
        phone.btDevice = chosen;
        for (DMIMessage m : log.messages) {
            if (m.what == 305) phone.modules.add((DMIPhone.DMIPhoneModule) m.obj);
        }
        assertEquals(Arrays.asList(300, 304, 303, 306, 305, 305, 305, 305, 305, 305, 305, 307), log.codes());
        assertEquals("android", ((DMIMsgParam) log.messages.get(1).obj).text);
        assertEquals(Arrays.asList("android", "Android,Android"), ((DMIMsgParam) log.messages.get(3).obj).strings);
        assertEquals("[0, 1, 2, 3, 6, 7, 8]", phone.modules.toString());

        query.bindDevice(chosen, phone); // history: what was copied from this phone before
        NestedIntMap history = new NestedIntMap();
        history.parseFromString(((DMIMsgParam) log.await(308, 2000).obj).text);
        assertEquals(Integer.valueOf(3), history.get("00:11:22:33:44:55").get(107));
        List<DMIPhone.DMIPhoneModule> imported = ((DMIMsgParam) log.await(309, 2000).obj).modules;
        assertEquals("[7]", imported.toString()); // alarms were copied before, but there are none now
        assertEquals(1, phone.findModule(8).revision);
        assertEquals(0, phone.findModule(2).revision);
    }

    @Test
    @Config(shadows = OldPhone.class)
    public void reportsAModelWithoutRecordAsUnsupported() throws Exception {
        OldPhone.services.clear();
        OldPhone.services.put(UUID.fromString(BluetoothConfig.WHITELIST_ENTRY), request -> { // the dial-up port
            String at = new String(request);
            return (at.startsWith("AT+GMM") ? "\r\n+GMM: X-1000\r\n\r\nOK\r\n" : "\r\nOK\r\n").getBytes();
        });
        BluetoothDevice old = OldPhone.device();
        query.isPaired(new DMIBTDevice(old, "Old phone", old.getAddress()));
        log.await(310, 20000);
        List<Integer> codes = log.codes();
        codes.removeIf(what -> what == 10); // the port-open notice, on and off
        assertEquals(Arrays.asList(300, 304, 303, 310), codes);
        assertEquals("X-1000", ((DMIMsgParam) log.await(304, 0).obj).text);
    }
}
