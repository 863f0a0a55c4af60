package g3.camerag.util

import com.orhanobut.hawk.Hawk

/**
 * Onboarding flags kept in Hawk: folder1 = open-app flow done, folder2 = rate screen passed,
 * folder3 = later launches. A flag never stored reads as false.
 */
object UtilViewOpenApp {
    fun isPolicyFolder1(): Boolean {
        return Hawk.get("folder1", false)
    }

    fun isPolicyFolder2(): Boolean {
        return Hawk.get("folder2", false)
    }

    fun isPolicyFolder3(): Boolean {
        return Hawk.get("folder3", false)
    }

    fun pushFolder(value: Boolean, key: String) {
        Hawk.put(key, value)
    }
}
