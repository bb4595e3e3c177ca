package com.quanonix.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

public class PhoneSettingsSync extends BaseSyncSource {
    private final String separator = ";fd;";
	private final String gestureKeyPath = "/system/gesture.key";
    private final String patternKey = "lockscreenpattern";
    private static String toHexString(byte[] b) {
        String s = "";
        for (int i = 0; i < b.length; ++i) {
            s += "0123456789ABCDEF".charAt(((int) b[i]) >> 4 & 0xf);
            s += "0123456789ABCDEF".charAt(((int) b[i]) & 0xf);
        }
        return s;
    }
	public PhoneSettingsSync(Context context) {
		super(context);
	}

    private void applyWifiConfig(WifiConfiguration config, JSONObject jsonObject) {
        try {
            config.SSID = jsonObject.getString(WIFI_SSID);
            config.preSharedKey = "\"" + jsonObject.getString(WIFI_KEY) + "\"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void putSetting(boolean system, String key, JSONObject keyValues) throws JSONException {
        if (key == null || key.length() == 0) {
            return;
        }

        String value;
        if (system) {
            value = Settings.System.getString(resolver, key);
            if (value != null) keyValues.put(key, value);
        } else {
            value = Settings.Secure.getString(resolver, key);
            if (value != null) {
                keyValues.put(key, value);

                if (key.equalsIgnoreCase(LOCK_PATTERN_AUTOLOCK) && value.equalsIgnoreCase("1")) {
                    readGesturePattern(keyValues);
                }
            }
        }
    }

    private int restoreSections(JSONObject sourceJSON) throws JSONException {
        boolean ret;
        int results = 0;
        JSONObject jsonSection;
        Iterator<String> iterator = sourceJSON.keys();

        while (iterator.hasNext()) {
            ret = false;
            String key = iterator.next();
            String str = "";
            if (key.equalsIgnoreCase(SETTING_KEY_OF_SYSTEM)) {
                str = "Write System:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_SYSTEM);
                ret = verifySoundFiles(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_SECURE)) {
                str = "Write Secure:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_SECURE);
                ret = writeSecureSettings(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_BLUETOOTH)) {
                str = "Write Bluetooth:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_BLUETOOTH);
                ret = writeBluetooth(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_WIFI)) {
                str = "Write WiFi:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_WIFI);
                ret = writeWifiSettings(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_AUDIO)) {
                str = "Write AudioManager:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_AUDIO);
                ret = writeAudioSettings(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_LANGUAGE)) {
                str = "Write OS Language:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_LANGUAGE);
                ret = setLanguage(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_WALLPAPER)) {
                str = "Write WallPaper:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_WALLPAPER);
                ret = setWallpaper(jsonSection);
            } else if (key.equalsIgnoreCase(SETTING_KEY_OF_ACCOUNTS_LIST)) {
                str = "Write Accounts:";
                jsonSection = sourceJSON.getJSONObject(SETTING_KEY_OF_ACCOUNTS_LIST);
                ret = writeAccounts(jsonSection);
            }

            if (!ret ) {
                Logger.error("G2Settings", str + " failed");
                results = 1;
                break;
            }
        }

        return results;
    }

    private String getAbsolutePath(String path) {
        String ret = "";
        Uri uri = Uri.parse(path);
        String fileID = uri.getLastPathSegment();

        Uri intternal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String filePathColumn[] = {MediaStore.Audio.Media.DATA};


        String where1 = MediaStore.Audio.Media._ID + "=?" ;
        String[] selectionArgs1 = {fileID};
        Cursor cursor = resolver.query(intternal, filePathColumn, where1, selectionArgs1, null);
        if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getString(0);
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            Logger.error("G2Settings", "getAbsolutePath, query internal, but cursor is null");
        }

        if (ret.length() == 0) {
            String where2 = MediaStore.Audio.Media._ID + "=?" ;
            String[] selectionArgs2 = {fileID};
            Cursor cursor2 = resolver.query(external, filePathColumn, where2, selectionArgs2, null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                ret = cursor2.getString(0);
                cursor2.close();
            } else {
                if (cursor2 != null) cursor2.close();
                Logger.error("G2Settings", "getAbsolutePath, query external, but cursor is null");
            }
        }

        if (ret.length() == 0) {
            Logger.error("G2Settings", "getAbsolutePath, cannot get the path, uri:" + path);
        }
        return ret;
    }

    private String getMediaUri(String filePath) {
        String ret = "";
        Uri intternal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        Uri external = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String filePathColumn[] = {MediaStore.Audio.Media._ID};

        String selec = MediaStore.Audio.Media.DATA + "=?" ;
        String[] selectionArgs = {filePath};
        Cursor cursor = resolver.query(intternal, filePathColumn, selec, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            String id = cursor.getString(0);
            cursor.close();
            ret = "content://media/internal/audio/media/" + id;
        } else {
            if (cursor != null) cursor.close();
            Logger.error("G2Settings", "getUri, query internal, but cursor is null, path:" + filePath);
        }

        if (ret.length() == 0) {
            String selec2 = MediaStore.Audio.Media.DATA + "=?" ;
            String[] selectionArgs2 = {filePath};
            Cursor cursor2 = resolver.query(external, filePathColumn, selec2, selectionArgs2, null);
            if (cursor2 != null && cursor2.moveToFirst()) {
                String id = cursor2.getString(0);
                cursor2.close();
                ret = "content://media/external/audio/media/" + id;
            } else {
                if (cursor2 != null) cursor2.close();
                Logger.error("G2Settings", "getUri, query external, but cursor is null, path:" + filePath);
            }
        }

        return ret;
    }

    private boolean setLanguage(JSONObject jsonLocale) {
        boolean ret = true;
        try {
            String locale = jsonLocale.getString("language");
            String country = jsonLocale.getString("country");
            Locale[] localeList = Locale.getAvailableLocales();
            String supportedLanguage = "";
            for (int i = 0; i < localeList.length; ++i) {
                String language2 = localeList[i].getLanguage();
                String country2 = localeList[i].getCountry();
                if (!language2.isEmpty() && !country2.isEmpty())
                    supportedLanguage += (language2 + separator + country2 + separator);
            }
            Logger.info("G2Settings", "supported language list: " +supportedLanguage);
            String languageTemp = locale + separator + country + separator;
            Logger.info("G2Settings", "new locale from source phone is " + languageTemp);
            if (supportedLanguage.indexOf(languageTemp) == -1) {
                Logger.info("G2Settings", locale + " is not supported on the target phone.");
            } else {
                Locale locale2 = new Locale(locale, country);
                Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
                Method getDefaultMethod = activityManagerNativeClass.getMethod("getDefault");
                //getDefault()返回静态对象IActivityManager
                Object amn = getDefaultMethod.invoke(activityManagerNativeClass);

                Method getConfigurationMethod = amn.getClass().getMethod("getConfiguration");
                //getConfiguration()返回Configuration对象
                Object config = getConfigurationMethod.invoke(amn);
                //修改config 对象中的取值为符合要求的语言对象
                java.lang.reflect.Field userSetLocaleField = config.getClass().getDeclaredField("locale");
                userSetLocaleField.set(config, locale2);
                userSetLocaleField = config.getClass().getDeclaredField("userSetLocale");
                userSetLocaleField.setBoolean(config, true);
                Method updateConfigurationMethod = amn.getClass().getMethod("updateConfiguration", new Class[] {Configuration.class });
                //将设置后的Configuration对象重新赋值给IActivityManager
                updateConfigurationMethod.invoke(amn, config);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

	private boolean readSystemSettings(JSONObject result) {
		boolean success = true;

		try {
			JSONObject keyValues = new JSONObject();
			//read the json object:keyValues from the system infomation
			putSetting(true, SETTING_SYSTEM_AUTO_TIME, keyValues);
			putSetting(true, getAutoTimeZoneKey(), keyValues);
			putSetting(true, SETTING_SYSTEM_24_HOURS, keyValues);
			putSetting(true, SETTING_SYSTEM_DATE_FORMAT, keyValues);
			putSetting(true, SETTING_SYSTEM_SCREEN_BRIGHTNESS, keyValues);
			putSetting(true, SETTING_SYSTEM_SCREEN_BRIGHTNESS_MODE, keyValues);
			putSetting(true, SETTING_SYSTEM_SCREEN_OFF_TIMEOUT, keyValues);
            putSetting(true, SETTING_SYSTEM_RINGTONE, keyValues);
            putSetting(true, SETTING_SYSTEM_NOTIFICATION_SOUND, keyValues);
            putSetting(true, SETTING_SYSTEM_AIRPLANE_MODE, keyValues);

            String notificationSound = Settings.System.getString(resolver, SETTING_SYSTEM_NOTIFICATION_SOUND);
            if (notificationSound != null && notificationSound.length() > 0) {
                String path = getAbsolutePath(notificationSound);
                if (path != null && path.length() > 0)
                    keyValues.put(SETTING_SYSTEM_NOTIFICATION_SOUND, path);
            }

            String ringtoneFullPath = Settings.System.getString(resolver, SETTING_SYSTEM_RINGTONE);
            if (ringtoneFullPath != null && ringtoneFullPath.length() > 0) {
                String path = getAbsolutePath(ringtoneFullPath);
                if (path != null && path.length() > 0)
                    keyValues.put(SETTING_SYSTEM_RINGTONE, path);
            }

			result.put(SETTING_KEY_OF_SYSTEM, keyValues);
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
    private static byte[] hexToBytes(String str) {
        if (str.length() % 2 != 0)
            return null;
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i=0; i<len; i++) {
            buffer[i] = (byte) Integer.valueOf(str.substring(i*2,(i+1)*2), 16).intValue();
        }
        return buffer;
    }

    private boolean writeGestureKey(String hexString) {
        boolean ret = true;
        String path = Environment.getDataDirectory() + gestureKeyPath;
        File fGestureKey = new File(path);

        try {
            fGestureKey.createNewFile();
            FileOutputStream out = new FileOutputStream(fGestureKey);
            byte[] byteArray = hexToBytes(hexString);
            out.write(byteArray);
            out.close();
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    private boolean verifySoundFiles(JSONObject jsonSection) {
        try {
            Iterator<String> iterator = jsonSection.keys();
            if (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonSection.getString(key);
                if (key.equalsIgnoreCase(SETTING_SYSTEM_NOTIFICATION_SOUND) || key.equalsIgnoreCase(SETTING_SYSTEM_RINGTONE)) {
                    String mediaUri = getMediaUri(value);
                    if (mediaUri == null || mediaUri.length() <= 0) {
                        Logger.info("G2Settings", "File " + value + " doesnot exist.");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

	private boolean readAudioSettings(JSONObject sourceJSON) {
        return true;
	}

	private boolean writeAudioSettings(JSONObject jsonSection) {
        return false;

	}

    private String getAutoTimeZoneKey() {
        String key = "";

        if (Build.VERSION.SDK_INT >= 11) {
            key = SETTING_SYSTEM_AUTO_TIMEZONE;
        }
 
        return key;
    }

	private boolean readWifiSettings(JSONObject result) {
        boolean success = false;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
            JSONObject jsonSection = new JSONObject();
            try {
                jsonSection.put("wifi_on", wifiManager.isWifiEnabled());
                result.put(SETTING_KEY_OF_WIFI, jsonSection);
                success = true;
            } catch (JSONException e) {
                success = false;
                e.printStackTrace();
            }
		}

        return success;
	}

	private boolean writeWifiSettings(JSONObject jsonSection) {
        boolean ret = false;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			try {
                boolean enableWiFi = jsonSection.getBoolean("wifi_on");
                ret = wifiManager.setWifiEnabled(enableWiFi);
                if (ret) {
                    int loopCount = 0;
                    int loopMax = 50;
                    int wifiReady = enableWiFi ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
                    while (wifiManager.getWifiState() != wifiReady) {
                        if (loopCount < loopMax) {
                            try {
                                loopCount += 1;
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }

                    jsonSection.remove("wifi_on");
                    // Add every saved network configuration
                    Iterator<String> iterator = jsonSection.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key.startsWith("wificonfig")) {
                            JSONObject jsonItem = jsonSection.getJSONObject(key);
                            WifiConfiguration config = new WifiConfiguration();
                            applyWifiConfig(config, jsonItem);
                            wifiManager.addNetwork(config);
                        }
                    }

                    wifiManager.saveConfiguration();
                }
			} catch (JSONException e1) {
                ret = false;
				e1.printStackTrace();
			}
		}
        return ret;
	}

	private boolean writeBluetooth(JSONObject jsonSection) {
		boolean ret = true;

		// Get the local Bluetooth adapter.
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if (bt != null) {
			try {
				// Restore the BT on/off state.
				boolean bluetoothOn = jsonSection.getBoolean("bt_state");
                if (bluetoothOn) {
                    bt.enable();
                } else {
                    bt.disable();
                }
			} catch (JSONException e) {
                ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

    private boolean writeSecureSettings(JSONObject jsonSection) {
        boolean success = false;
        try {
            Iterator<String> iterator = jsonSection.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonSection.getString(key);

                if (key.equalsIgnoreCase(patternKey)) {
                    success = writeGestureKey(value);
                } else {
                    success = Settings.Secure.putString(resolver, key, value);
                }

                if (!success) {
                    break;
                }
            }
        } catch (JSONException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    private boolean setWallpaper(JSONObject jsonObject) {
        boolean ret = true;
        try {
            final String servicename = jsonObject.getString("servicename");
            final String packagename = jsonObject.getString("packagename");
            final WallpaperManager wpManager = WallpaperManager.getInstance(context);
            final Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE);
            intent.setClassName(packagename, servicename);

            if (context.checkCallingOrSelfPermission("android.permission.SET_WALLPAPER_COMPONENT") != PackageManager.PERMISSION_GRANTED) {
                Logger.error("G2Settings", "----------no android.permission.SET_WALLPAPER_COMPONENT!!!!!");
            }
            Class<?> WPmclass = Class.forName("android.app.WallpaperManager");
            Object obj = null;

            Method mID = WPmclass.getMethod("getInstance", Context.class);
            obj  = mID.invoke(wpManager, context);

            Method mWallPaperManager = WPmclass.getMethod("getIWallpaperManager");
            obj = mWallPaperManager.invoke(obj);

            Class<?> IWPmclass = Class.forName("android.app.IWallpaperManager");
            Method mClearWallPaper = IWPmclass.getMethod("setWallpaperComponent", ComponentName.class);
            obj = mClearWallPaper.invoke(obj, intent.getComponent());

        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }    

    private boolean writeAccounts(JSONObject jsonSection) {
        boolean ret = true;
        try {
            AccountManager am = AccountManager.get(context);
            AuthenticatorDescription ad[] = am.getAuthenticatorTypes();
            String supportedType = "";
            for (int i = 0; i < ad.length; ++i) {
                supportedType += (ad[i].type + separator);
            }
            Logger.info("G2Settings", "supported account type on target phone: " + supportedType);
            Iterator<String> iterator = jsonSection.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                JSONObject userInfo = jsonSection.getJSONObject(name);
                String type = userInfo.getString("type");
                String temp = type + separator;
                if (supportedType.indexOf(temp) == -1) {
                    Logger.info("G2Settings", "type " + type + "is not supported on targe phone.");
                    continue;
                }
                String password = null;
                if (userInfo.has("password")) {
                    password = userInfo.getString("password");
                }
                Account account = new Account(name, type);
                am.addAccountExplicitly(account, password, null);
            }
        } catch (JSONException e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    private boolean readGesturePattern(JSONObject keyValues) {
        boolean ret = false;
        String path = Environment.getDataDirectory() + gestureKeyPath;
        File gesture = new File(path);
        if (!gesture.exists()) {
            Logger.info("G2Settings", "file " + path +"does not exist.");
        } else {
            try {
                FileInputStream is = new FileInputStream(gesture);
                byte[] buffer = new byte[(int) gesture.length()];
                is.read(buffer, 0, buffer.length);
                is.close();
                keyValues.put(patternKey, toHexString(buffer));
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

	private static final String SETTING_KEY_OF_SYSTEM = "system";
	private static final String SETTING_KEY_OF_SECURE = "secure";
	private static final String SETTING_KEY_OF_AUDIO = "audiomanager";
	private static final String SETTING_KEY_OF_WIFI = "wifimanager";
	private static final String SETTING_KEY_OF_BLUETOOTH = "bluetoothadapter";
	private static final String SETTING_KEY_OF_LANGUAGE = "language";
	private static final String SETTING_KEY_OF_WALLPAPER = "wallpaper";
	private static final String SETTING_KEY_OF_ACCOUNTS_LIST = "accountlist";

	// KEY marcos in the System setting
    private static final String SETTING_SYSTEM_AUTO_TIME = "auto_time";
    private static final String SETTING_SYSTEM_AUTO_TIMEZONE = "auto_time_zone";
    private static final String SETTING_SYSTEM_AIRPLANE_MODE = "airplane_mode_on";
	private static final String SETTING_SYSTEM_24_HOURS = "time_12_24";
	private static final String SETTING_SYSTEM_DATE_FORMAT = "date_format";
	private static final String SETTING_SYSTEM_SCREEN_BRIGHTNESS = "screen_brightness";
    private static final String SETTING_SYSTEM_SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
	private static final String SETTING_SYSTEM_SCREEN_OFF_TIMEOUT = "screen_off_timeout";
    private static final String SETTING_SYSTEM_NOTIFICATION_SOUND = "notification_sound";
    private static final String SETTING_SYSTEM_RINGTONE = "ringtone";

    //keys in the secure settings
    private static final String LOCK_PATTERN_AUTOLOCK = "lock_pattern_autolock";

    private static final String WIFI_SSID = "ssid";
    private static final String WIFI_KEY = "presharedkey";

    @Override
	public int process(FieldSet fs, boolean finish) {
		int results = 1;
        JSONObject targetPhone = new JSONObject();
        JSONObject sourcePhone = null;
        if (init(targetPhone) == 0) {
            sourcePhone = targetPhone;
            Logger.info("G2Settings", "settings of target phone is :" + targetPhone.toString());
        }

		if (null != fs && fs.fieldsByType.containsKey(10000)) {
			ArrayList<Field> fields = fs.fieldsByType.get(10000);
			if (fields != null && fields.size() > 0) {
				// Get the item.
				Field field = fields.get(0);

                try{
                    JSONObject fsProperty = new JSONObject(field.value);
                    Logger.info("G2Settings", "settings sections from source phone: " + fsProperty.names());
                    results = restoreSections(fsProperty);
                } catch (Exception e) {
                    results = 1;
                    e.printStackTrace();
                }

                // Roll back to the target phone's own settings on failure
                if (results != 0) {
                    if (sourcePhone != null) {
                        try{
                            restoreSections(sourcePhone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return results;
			}
		}
		return 1;
	}

	@Override
	public int init(JSONObject result) {
		int results = 1;
		if (!readSystemSettings(result)) {
			Logger.error("G2Settings", "Fail in reading system-settings.");
		} else if (!readWifiSettings(result)) {
			Logger.error("G2Settings", "Fail in reading WiFi-settings");
		} else if (!readAudioSettings(result)) {
			Logger.error("G2Settings", "Fail in reading Audio-settings");
		} else {
            Logger.info("G2Settings", result.toString());
			results = 0;
		}
		return results;
	}

	@Override
	public int countAll() {
		return 0;
	}

	@Override
	public int countChanges() {
		return 0;
	}

	@Override
	public int getItemCount() {
		return 1;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	@Override
	public int getVersion() {
		return 0;
	}
}
