package cat.redwire.imok.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /**
     * The maker and model, e.g. "Google Pixel 8".
     */
    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The app's version code; 0 if the package lookup fails.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Exception e) {
            return 0;
        }
    }
}
