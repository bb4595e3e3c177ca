package com.quanonix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.HashMap;

/** Shared set-up of the screen tests: the phone the flow hands on and the footer's labels. */
final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** A phone as pairing leaves it: named, with a phonebook module in the given state. */
    static DMIPhone phone(String name, int status, int written) {
        DMIPhone phone = new DMIPhone();
        phone.btDevice = new DMIBTDevice(null, name, "00:11:22:33:44:55");
        phone.processType = "communication";
        DMIPhone.DMIPhoneModule contacts = new DMIPhone.DMIPhoneModule(0);
        contacts.enabled = true;
        contacts.status = status;
        contacts.writeCount = written;
        phone.modules.add(contacts);
        return phone;
    }

    /** Starts the flow's shared memory afresh, as a new launch does. */
    static HashMap memory() {
        BaseActivity.innerMemory = new HashMap();
        BaseActivity.hasActivityParam = false;
        BaseActivity.closeApp = false;
        return BaseActivity.innerMemory;
    }

    /** An old phone nearby: a Bluetooth device of the phone class with a name. */
    static BluetoothDevice oldPhone(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Parcel p = Parcel.obtain();
        p.writeInt(BluetoothClass.Device.PHONE_SMART);
        p.setDataPosition(0);
        Shadows.shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        Shadows.shadowOf(device).setName(name);
        p.recycle();
        return device;
    }

    /** Lets Bluetooth work: the runtime permissions granted and the adapter on. */
    static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.WRITE_CONTACTS);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Binds the service class the screens start to its own binder, as the system would. The
     * binder's release() ends the process on a device; here the next test starts with the
     * callback list and message cache that a new process would have.
     */
    static void serveBinding(Class<? extends Service> serviceClass) throws ReflectiveOperationException {
        Field list = DMIService.class.getDeclaredField("remoteCallbacks");
        list.setAccessible(true);
        Field killed = RemoteCallbackList.class.getDeclaredField("mKilled");
        killed.setAccessible(true);
        killed.setBoolean(list.get(null), false);
        Field cache = DMIService.class.getDeclaredField("clients");
        cache.setAccessible(true);
        ((java.util.List) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        IBinder binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), binder);
    }

    /** Runs the main looper until background threads of the app have posted their work. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == android.view.View.VISIBLE && view.isShown() ? view.getText().toString() : null;
    }

    static String title(ViewController activity) {
        return activity.titleView.getText().toString();
    }

    static String footer(Activity activity) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.footer_button_back, R.id.footer_button_mid, R.id.footer_button_next}) {
            String t = text(activity, id);
            if (t != null) {
                s.append('[').append(t).append(']');
            }
        }
        return s.toString();
    }
}
