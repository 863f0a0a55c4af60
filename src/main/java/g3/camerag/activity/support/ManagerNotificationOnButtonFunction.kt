/*
 * Keeps a badge count for each button in Hawk storage, keyed by "KEY_" plus the view id, and a
 * badge shows while the count is above zero. push adds to or overwrites the count, reset zeroes
 * it, and each then calls the shared change callback once one is set. init zeroes every child of a
 * layout without calling it. All state sits in the companion object, so every caller shares it.
 */
package g3.camerag.activity.support

import android.widget.LinearLayout
import com.orhanobut.hawk.Hawk

class ManagerNotificationOnButtonFunction {
    companion object {
        const val tag = "NotificationOnButton"
        const val KEY = "KEY_"
        var listKey = arrayListOf<String>()
        lateinit var OnNotificationChange: () -> Unit
        @JvmName("onNotificationChangeValue") fun setOnNotificationChange(onNotificationChange: () -> Unit) { OnNotificationChange = onNotificationChange }
        private fun getKey(id: Int) = KEY + id
        fun push(number: Int, id: Int) {
            val key = getKey(id)
            // A missing key reads as 0, so push(2, 5) on a fresh id stores 2 under KEY_5.
            var value = Hawk.get<Int>(key, 0)
            value += number
            Hawk.put(key, value)
            // The isInitialized check avoids an UninitializedPropertyAccessException when no
            // listener has been set.
            if (::OnNotificationChange.isInitialized) OnNotificationChange()
        }

        fun push(id: Int) {
            val key = getKey(id)
            Hawk.put(key, 1)
            if (::OnNotificationChange.isInitialized) OnNotificationChange()
        }

        fun reset(id: Int) {
            val key = getKey(id)
            Hawk.put(key, 0)
            if (::OnNotificationChange.isInitialized) OnNotificationChange()
        }

        fun isShowNotification(id: Int): Boolean {
            val key = getKey(id)
            val value = Hawk.get<Int>(key, 0)
            return value > 0
        }

        fun init(layoutListButtonFunctionBottom: LinearLayout) {
            // Runs on the caller's thread, zeroes every child button's count and never calls the
            // listener.
            listKey.clear()
            val childCount = layoutListButtonFunctionBottom.childCount
            for (index in 0 until childCount) {
                val view = layoutListButtonFunctionBottom.getChildAt(index)
                val key = getKey(view.id)
                listKey.add(key)
                Hawk.put(key, 0)
            }
        }
    }
}
