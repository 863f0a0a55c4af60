// Replacement for the in-house mylibsutil module: static SharedPreferences access (init, getString, putString).
package mylibsutil.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preferences file of strings; init must run before reads.
 */
public class SharePrefUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_share_pref", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
