/*
 * Sets up Firebase Remote Config with a fetch interval and bundled defaults, then fetches and
 * activates the remote values and passes the string stored under a key built from the package name
 * to the caller's OnFetch. It also logs Analytics events under cleaned-up names. The settings and
 * defaults are applied as async tasks, and the fetch starts right after without waiting on them.
 */
package lib.myfirebase

import android.app.Activity
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import lib.mylibutils.MyLog

class MyFirebase {
    companion object {
        private const val TAG = "MyFirebase"

        @JvmStatic
        fun initFirebaseRemote(
            activity: Activity,
            remoteConfigDefaults: Int,
            isTest: Boolean,
            onFetch: OnFetch
        ) {
            val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // Minimum fetch interval in seconds: 60 when isTest is true, otherwise 3600 * 24 =
            // 86400, so cached values are reused for up to a day.
            val time =
                    if(isTest){
                        60
                    } else {
                        3600 * 24
                }
            val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(time.toLong())
                .build()
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            // remoteConfigDefaults is the resource id of an XML defaults file, whose values serve
            // until fetched values are activated.
            firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults)
            fetchFirebaseRemote(activity,onFetch)
        }

        @JvmStatic
        private fun fetchFirebaseRemote(activity: Activity,onFetch: OnFetch) {
            val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        // A false result means no newly fetched values were activated; the values
                        // already active are still read and passed to onFetch.
                        val updated = task.getResult()
                        // A null result only writes a log line; neither OnSuccess nor OnFail is
                        // called.
                        if (updated != null) {
                            // Remote config key is the package name with dots replaced by underscores
                            val key = activity.packageName.replace(".","_")
                            // For package a.b.c this reads the value under key a_b_c.
                            val dataFirebaseApp = firebaseRemoteConfig.getString(key)
                            onFetch.OnSuccess(dataFirebaseApp)
                            MyLog.e(TAG, "fetchFirebaseRemote data = " + dataFirebaseApp)
                        } else {
                            MyLog.e(TAG, "fetchFirebaseRemote updated = null")
                        }
                    } else {
                        MyLog.e(TAG, "fetchFirebaseRemote task.isSuccessful = false")
                        onFetch.OnFail()
                    }
                }
        }

        @JvmStatic
        fun sendEvent(activity: Activity,eventName :String) {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val params: Bundle = Bundle()
            if(eventName.length == 0){
                MyLog.e(TAG, "MyFirebase sendEvent error: eventName empty")
                return
            }
            // Spaces and dots both become underscores, e.g. "level up.v2" is logged as
            // "level_up_v2", which is also the single parameter's key and value.
            val withoutSpaces = eventName.replace(" ","_")
            val name = withoutSpaces.replace(".","_")
            params.putString(name,name)
            mFirebaseAnalytics.logEvent(name, params)
            MyLog.d(TAG, "eventName = " + name)
        }
    }
}
