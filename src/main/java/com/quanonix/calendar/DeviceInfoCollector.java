/*
 * Reports device identity as a one-record sync source. init fills the given JSON with build model,
 * manufacturer, brand, SDK level and this app's versionCode, plus fixed strings. countAll reports
 * one record and countChanges reports none.
 */
package com.quanonix.calendar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.quanonix.data.FieldSet;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector extends BaseSyncSource {

    public DeviceInfoCollector(Context con) {
        super(con);
    }

    @Override
    public int process(FieldSet fs, boolean added) {
        return 0;
    }

    @Override
    public int init(JSONObject result) {
        try {
            result.put("model", Build.MODEL);
            result.put("product", "unknown");
            result.put("manufacture", Build.MANUFACTURER);
            result.put("device", "unknown");
            result.put("brand", Build.BRAND);
            result.put("version", Build.VERSION.SDK_INT);
            try {
                // The versionCode comes from this app's own package; if the lookup fails, the key
                // is omitted and the remaining fields are still written.
                result.put("transferver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            }catch(PackageManager.NameNotFoundException ne){
                ne.printStackTrace();
            }
            result.put("platform", "android");
        } catch(JSONException je) {
            je.printStackTrace();
        }
        return 0;
    }

    @Override
    public int countAll() {
        return 1;
    }

    @Override
    public int countChanges() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }
}
