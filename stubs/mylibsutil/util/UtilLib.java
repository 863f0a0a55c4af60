// Replacement for the in-house mylibsutil module: singleton helpers (md5, random index, main-thread
// post, Play-store / browser intents, network check).
package mylibsutil.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

/**
 * Helpers reached through a lazily created instance; the store link falls back to the web page
 * when the market intent throws, and a URL that fails to open is dropped silently.
 */
public class UtilLib {
    private static UtilLib instance;
    private final Random random = new Random();

    public static UtilLib getInstance() {
        if (instance == null) instance = new UtilLib();
        return instance;
    }

    /** Lower-case 32-digit hex MD5 of the UTF-8 bytes of s. */
    public String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A random int in [from, to). */
    public int getRandomIndex(int from, int to) {
        return from + random.nextInt(to - from);
    }

    public void handlerDoWork(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void showDetailApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            actionView(activity, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public void actionView(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    public boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
