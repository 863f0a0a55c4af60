package g3.camerag

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import g3.camerag.activity.SplashActivity
import g3.movepic.module.openapp.permission.PermissionApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the program as the host would: the catalogue stand-in server, the real GlobalApplication
 * from the manifest, then the launcher SplashActivity. Prints the texts of the first screen and
 * writes a picture of it to target/start-screen.png; then goes through the onboarding as a user
 * would (Next, storage permission, Tick) to the menu, printed and pictured in target/menu-screen.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        TestSupport.startServer()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.idleUntil(1000)
        show(splash, "target/start-screen.png")
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutNextOne))
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutNextOne))
        TestSupport.grantStorageAndCamera()
        splash.onRequestPermissionsResult(shadowOf(splash).lastRequestedPermission.requestCode, PermissionApp.STORAGES,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        TestSupport.idleUntil(500)
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutTick))
        val intent = TestSupport.nextStartedActivity(splash)!!
        val next = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()
        TestSupport.idleUntil(3000)
        show(next, "target/menu-screen.png")
    }

    private fun show(activity: Activity, png: String) {
        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.simpleName)
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: $png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
