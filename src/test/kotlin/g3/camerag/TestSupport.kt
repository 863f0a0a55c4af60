package g3.camerag

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Shared steps of the tests: the catalogue server, the main looper, a user's photo, a finger's tap. */
object TestSupport {
    /** Each Robolectric sandbox loads the server class anew: a port already bound is the same server. */
    fun startServer() {
        try { server.CatalogueServer.start(8765) } catch (e: java.net.BindException) { }
    }

    /**
     * The tests' one wait: runs the main looper with its clock following real time (delayed posts run)
     * and lets background threads work, until [done] or [timeoutMs].
     */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() >= end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(25)
        }
        return true
    }

    fun grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * A photo as a user would pick it, saved as JPEG in the public Pictures folder: blue sky on top,
     * green ground below and a red "person" in the middle. [landscape] chooses 1200x800 or 800x1200.
     */
    fun makePhoto(landscape: Boolean = true, name: String = if (landscape) "landscape.jpg" else "portrait.jpg", sky: Boolean = true): String {
        val w = if (landscape) 1200 else 800
        val h = if (landscape) 800 else 1200
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 140, 40))
        val paint = Paint()
        if (sky) { paint.color = Color.rgb(60, 120, 240); canvas.drawRect(0f, 0f, w.toFloat(), h * 0.4f, paint) }
        paint.color = Color.rgb(220, 30, 30)
        canvas.drawCircle(w / 2f, h * 0.45f, h * 0.08f, paint)
        canvas.drawRect(w * 0.42f, h * 0.52f, w * 0.58f, h * 0.9f, paint)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        folder.mkdirs()
        val file = File(folder, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        return file.absolutePath
    }

    /** A finger's tap on [view] once it is laid out, as UtilLibAnimKotlin's press listeners expect it (down, then up inside). */
    fun tap(view: View) {
        assertTrue("not laid out: $view", idleUntil { view.width > 0 })
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        val up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1f, 1f, 0)
        view.dispatchTouchEvent(down)
        view.dispatchTouchEvent(up)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The holder of item [position] of [list], once scrolled into view. */
    fun itemAt(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        list.scrollToPosition(position)
        assertTrue(idleUntil { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /** The next [n] frames the editor renders (copies). */
    fun frames(main: g3.camerag.customView.CustomViewMain, n: Int): List<Bitmap> =
        (1..n).map { main.update().copy(Bitmap.Config.ARGB_8888, false) }

    /** How many pixels differ noticeably between two frames (every second row and column). */
    fun diff(a: Bitmap, b: Bitmap): Int {
        val p = IntArray(a.width * a.height).also { a.getPixels(it, 0, a.width, 0, 0, a.width, a.height) }
        val q = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        var count = 0
        for (y in 0 until a.height step 2) for (x in 0 until a.width step 2) {
            val i = y * a.width + x
            val d = Math.abs((p[i] shr 16 and 255) - (q[i] shr 16 and 255)) +
                Math.abs((p[i] shr 8 and 255) - (q[i] shr 8 and 255)) + Math.abs((p[i] and 255) - (q[i] and 255))
            if (d > 30) count++
        }
        return count
    }

    fun nextStartedActivity(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** The next screen [activity] starts, once it has started one. */
    fun awaitStartedActivity(activity: Activity): Intent {
        assertTrue("no screen started from " + activity.javaClass.simpleName,
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        return nextStartedActivity(activity)!!
    }

    /** Rebuilds a library screen as a rotation does, once its pages are shown; the new screen. */
    fun <T : FragmentActivity> rotated(shown: ActivityController<T>): T {
        assertTrue(idleUntil { shown.get().supportFragmentManager.fragments.any { it.view != null } })
        return shown.recreate().get()
    }
}
