/*
 * Stand-in for the Yi system's device registration service, which answers the app's
 * com.baidu.register.action.doregister broadcast (BindActivity). Test scope; a test of the Yi
 * system registers it as a receiver of that action. It registers the phone when it has a device
 * id: a new random device key, kept in the system settings where yi.util.DeviceManager reads it.
 * It answers with the com.baidu.register.action.result broadcast, extra "success".
 */
package localdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.security.SecureRandom;

import yi.util.DeviceManager;

public class YiRegistration extends BroadcastReceiver {
    public static final String ACTION_REGISTER = "com.baidu.register.action.doregister";

    private static final String ACTION_RESULT = "com.baidu.register.action.result";

    private final SecureRandom mRandom = new SecureRandom();

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean registered = !"error_info".equals(new DeviceManager(context).getDeviceId());
        if (registered) {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                key.append(Integer.toHexString(mRandom.nextInt(16)));
            }
            registered = Settings.System.putString(context.getContentResolver(), DeviceManager.KEY_SETTING,
                    key.toString());
        }
        context.sendBroadcast(new Intent(ACTION_RESULT).putExtra("success", registered));
    }
}
