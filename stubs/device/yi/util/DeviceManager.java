/*
 * Stand-in for the Yi system's device manager (yi.util.DeviceManager), which the app reaches by
 * reflection only on the Yi system (Common.SYSTEM == 1, com.baidu.netdisk.util.DeviceManager).
 * Test scope. getDeviceId gives the phone's device id; getDeviceKey gives the key the system's
 * device registration (localdevice.YiRegistration) stored for the phone in the system settings.
 * Either one is "error_info" while it is not there, as the app's caller reads it.
 */
package yi.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceManager {
    /** The system setting where the registration keeps the device key. */
    public static final String KEY_SETTING = "yi_device_key";

    private static final String ERROR_INFO = "error_info";

    private final Context mContext;

    public DeviceManager(Context context) {
        mContext = context;
    }

    public String getDeviceId() {
        String id = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        return id == null || id.isEmpty() ? ERROR_INFO : id;
    }

    public String getDeviceKey() {
        String key = Settings.System.getString(mContext.getContentResolver(), KEY_SETTING);
        return key == null || key.isEmpty() ? ERROR_INFO : key;
    }
}
