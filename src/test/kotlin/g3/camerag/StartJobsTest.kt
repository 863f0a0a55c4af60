/*
 * Drives the app's start-up under Robolectric through cold launches of SplashActivity and
 * MenuActivity. It covers onboarding pages, the saved gallery folder, support and privacy links,
 * start-up fetches, routing by run, the rate screen and the menu's permissions and overlay. Each
 * test starts the catalogue server and re-reads the saved folder into ConfigCameraG. It then walks
 * a chain of screens by launching one activity and building the next from the intent that activity
 * started. A prior launch of MenuActivity marks the first run as done, so the next splash routes
 * to the rate screen and the one after that to the menu. Results are read back from Hawk and from
 * ConfigCameraG's static fields.
 */
package g3.camerag

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import g3.camerag.activity.MenuActivity
import g3.camerag.activity.RateActivity
import g3.camerag.activity.SplashActivity
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.movepic.module.openapp.permission.PermissionApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J01-J05: first run, onboarding links, start-up work and routing, rate screen, home start-up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartJobsTest {
    /**
     * Runs before every test, so each launch below finds the server already started and the folder
     * name in ConfigCameraG matching what Hawk holds.
     */
    @Before
    fun setUp() {
        TestSupport.startServer()
        // ConfigCameraG read the folder of an earlier test's Hawk when it was first touched.
        ConfigCameraG.ROOT_FOLDER_GALLERY = Hawk.get(ConfigCameraG.FOLDER_SAVE_FILE, "G3Video")
    }

    /**
     * Builds the activity with an explicit intent to its own class unless one is given, and runs
     * it through setup(). The returned activity is therefore created, started, resumed and visible
     * before any view is looked up.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Starts the screen [from] asked for (its next started activity) and returns it. */
    private fun follow(from: Activity): Activity {
        // This is the intent [from] started; its extras reach the next activity because launch()
        // is given this same intent rather than a new one.
        val intent = TestSupport.awaitStartedActivity(from)
        // Only explicit intents work here: the class is loaded by the component's name, so an
        // intent without a component fails on the null check, and a class that is not an Activity
        // fails in asSubclass.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return launch(cls, intent)
    }

    /**
     * Walks the onboarding from its first page to the folder-name page, on which the Tick button
     * shows. With [grant] true the permissions are granted and the result reports both as granted.
     * With false both are reported denied, which leaves the splash on position 2 and needs one
     * more Next. Either way the helper returns only once Tick is visible.
     */
    private fun onboardingToFolderPage(splash: SplashActivity, grant: Boolean) {
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutNextOne))          // support -> policy
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.mpOpenAppLayoutPolicy).visibility)
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutNextOne))          // policy -> storage permission
        // The second Next must have asked for permissions; this request's code is passed back in
        // the result call below.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0])
        if (grant) {
            TestSupport.grantStorageAndCamera()
            // Robolectric shows no permission dialog, so the result is delivered by calling
            // onRequestPermissionsResult directly with one flag per permission name passed.
            splash.onRequestPermissionsResult(request.requestCode, PermissionApp.STORAGES,
                intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        } else {
            splash.onRequestPermissionsResult(request.requestCode, PermissionApp.STORAGES,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
            assertEquals(2, splash.position)                                           // confirm page
            TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutNextOne))
        }
        // idleUntil returns whether the condition became true, so the assertion fails if Tick
        // never shows.
        assertTrue(TestSupport.idleUntil { splash.findViewById<View>(R.id.mpOpenAppLayoutTick).visibility == View.VISIBLE })
    }

    /**
     * A fresh install: after idling, the splash has started no other screen. The onboarding runs
     * with storage denied, and a typed folder name is stored under FOLDER_SAVE_FILE on Tick. The
     * splash then finishes, the menu opens, and the gallery path is built from that name under
     * Movies.
     */
    @Test
    fun j01_firstRunOnboardingChoosesGalleryFolderAndOpensMenu() {
        val splash = launch(SplashActivity::class.java)
        TestSupport.idleUntil(300)
        assertNull(TestSupport.nextStartedActivity(splash))                            // first run stays on onboarding
        onboardingToFolderPage(splash, grant = false)
        splash.findViewById<EditText>(R.id.mpOpenAppEditTextSave).setText("MyClips")
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutTick))
        assertEquals("MyClips", Hawk.get<String>(ConfigCameraG.FOLDER_SAVE_FILE))
        val menu = follow(splash) as MenuActivity
        assertTrue(splash.isFinishing)
        assertTrue(ConfigCameraG.fullPathFolderGalleryApp.endsWith("Movies/MyClips"))
        assertNotNull(menu)
    }

    /**
     * An empty folder name with no active network keeps the previously saved one. Hawk and
     * ROOT_FOLDER_GALLERY are both set to Earlier first, so the stored and in-memory values agree.
     * The Tick then shows the network-not-available toast, leaves Hawk unchanged and still opens
     * the menu with a path ending in Movies/Earlier.
     */
    @Test
    fun j01_emptyFolderNameWithoutNetworkKeepsPreviousFolder() {
        Hawk.put(ConfigCameraG.FOLDER_SAVE_FILE, "Earlier")
        ConfigCameraG.ROOT_FOLDER_GALLERY = "Earlier"
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network info makes the ConnectivityManager report no connection for the
        // rest of this test.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = launch(SplashActivity::class.java)
        onboardingToFolderPage(splash, grant = true)
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutTick))               // nothing typed
        assertEquals(splash.getString(R.string.message_network_not_available), ShadowToast.getTextOfLatestToast())
        assertEquals("Earlier", Hawk.get<String>(ConfigCameraG.FOLDER_SAVE_FILE))
        follow(splash) as MenuActivity
        assertTrue(ConfigCameraG.fullPathFolderGalleryApp.endsWith("Movies/Earlier"))
    }

    /**
     * The support row opens a chooser wrapping a SENDTO intent whose data is mailto: plus the
     * developer address resource. After one Next, the policy row opens the privacy URL with
     * ACTION_VIEW.
     */
    @Test
    fun j02_supportMailAndPrivacyLinkFromOnboarding() {
        val splash = launch(SplashActivity::class.java)
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutEmailSupport))
        val chooser = TestSupport.nextStartedActivity(splash)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + splash.getString(R.string.email_developer), mail.dataString)
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutNextOne))
        TestSupport.tap(splash.findViewById(R.id.mpOpenAppLayoutPolicy))
        val link = TestSupport.nextStartedActivity(splash)!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(splash.getString(R.string.url_privacy_policy), link.dataString)
    }

    /**
     * The first launch waits for three effects of the start-up fetches: ads switched on, the
     * open-app time cached in Hawk, and the more-apps data containing the sample package. The test
     * then checks routing across runs: onboarding first, the rate screen on the second run and the
     * menu on later ones.
     */
    @Test
    fun j03_startUpFetchesControlAndMoreAppsAndRoutesByRun() {
        // Read before any launch, so it shows what the application object set up when Robolectric
        // created it for this test.
        assertEquals(90000, InstanceConnectLibWithAds.time90s)                        // ads relay set up by the app
        val first = launch(SplashActivity::class.java)
        assertTrue(TestSupport.idleUntil { AdsManager.getInstance().adsControl.isAds &&
            Hawk.get("CACHE_TIME_SHOW_OPEN_APP", 0) == 90000 &&
            Hawk.get(AppConst.KEY_SAVE_DATA_MORE_APP, "").contains("com.example.samplenotes") })
        assertNull(TestSupport.nextStartedActivity(first))                              // first run: onboarding
        launch(MenuActivity::class.java)                                                 // the first run ends on the menu
        val second = launch(SplashActivity::class.java)
        val rate = follow(second)
        assertTrue(rate is RateActivity && second.isFinishing)                           // second run: rate screen
        val adSlot = rate.findViewById<LinearLayout>(R.id.llAdsRate)                     // no ad: a more-apps entry instead
        assertTrue(TestSupport.idleUntil { adSlot.childCount > 0 })
        TestSupport.tap(adSlot.getChildAt(0))
        // The prefix com.example.sample matches com.example.samplenotes, which the fetched
        // more-apps data was checked to contain above.
        assertTrue(TestSupport.nextStartedActivity(rate)!!.dataString!!.startsWith("market://details?id=com.example.sample"))
        // Next on the rate screen leads to the menu, after which the third splash launch counts as
        // a later run.
        TestSupport.tap(rate.findViewById(R.id.rlNextRate))
        follow(rate) as MenuActivity
        val later = launch(SplashActivity::class.java)
        assertTrue(follow(later) is MenuActivity && later.isFinishing)                    // later runs: menu
    }

    /**
     * The control URL is pointed at an image the server serves, so the reply is not JSON. The test
     * passes when routing to the rate screen still works and nothing throws while the reply is
     * handled during the final idle.
     */
    @Test
    fun j03_aControlReplyThatIsNotJsonIsIgnored() {
        AppConst.linkApiControlAds = "/Overlay/Dust/2.png"                                // served, but an image
        launch(MenuActivity::class.java)                                                 // the first run ended on the menu
        val splash = launch(SplashActivity::class.java)
        assertTrue(follow(splash) is RateActivity)
        TestSupport.idleUntil(1000)                                                      // the reply arrives
    }

    /**
     * With no network the second run still routes to the rate screen, and after a second of idling
     * no more-apps data has been saved to Hawk.
     */
    @Test
    fun j03_withoutNetworkNothingIsFetchedAndTheRunStillRoutes() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        launch(MenuActivity::class.java)                                                 // the first run ended on the menu
        val splash = launch(SplashActivity::class.java)
        assertTrue(follow(splash) is RateActivity)
        TestSupport.idleUntil(1000)
        assertFalse(Hawk.contains(AppConst.KEY_SAVE_DATA_MORE_APP))                      // more-apps fetch failed quietly
    }

    /**
     * The rate screen's open button starts ACTION_VIEW on a market URL for the app's own package.
     * Back does not finish the screen, while Next starts MenuActivity and finishes it.
     */
    @Test
    fun j04_rateScreenOpensStoreAndContinuesToMenu() {
        launch(MenuActivity::class.java)                                                 // first run ended on the menu
        val rate = follow(launch(SplashActivity::class.java)) as RateActivity
        TestSupport.tap(rate.findViewById(R.id.txtRateOpen))
        val store = TestSupport.nextStartedActivity(rate)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + rate.packageName, store.dataString)
        rate.onBackPressed()
        assertFalse(rate.isFinishing)                                                    // back is ignored here
        TestSupport.tap(rate.findViewById(R.id.rlNextRate))
        val next = TestSupport.nextStartedActivity(rate)!!
        assertEquals(MenuActivity::class.java.name, next.component!!.className)
        assertTrue(rate.isFinishing)
    }

    /**
     * Three menu launches are the first run, the second run and a later run. The first makes the
     * root gallery folder, asks for permissions including CAMERA under CODE_PERMISSION, and keeps
     * the rootSplash overlay hidden. Once those permissions are granted, a later run asks for
     * nothing and shows the overlay, which hides after five seconds of main-looper time.
     */
    @Test
    fun j05_menuStartUpMakesFoldersAsksPermissionsAndHidesSplashAfterOpenAppStep() {
        val first = launch(MenuActivity::class.java)                                     // first run
        assertTrue(java.io.File(ConfigCameraG.pathRootFolder).isDirectory)
        val request = shadowOf(first).lastRequestedPermission
        assertEquals(MenuActivity.CODE_PERMISSION, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
        assertEquals(View.GONE, first.findViewById<View>(R.id.rootSplash).visibility)
        TestSupport.grantStorageAndCamera()                                              // the user allows
        // Every requested permission is reported granted, with one flag per entry in
        // requestedPermissions.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        launch(MenuActivity::class.java)                                                 // second run (after the rate screen)
        // idleUntil's result is asserted, so the test stops here if the ads flag never turns on
        // before the later run.
        assertTrue(TestSupport.idleUntil { AdsManager.getInstance().adsControl.isAds })
        val menu = launch(MenuActivity::class.java)                                      // a later run
        assertNull(shadowOf(menu).lastRequestedPermission)                              // already granted
        val splash = menu.findViewById<View>(R.id.rootSplash)
        assertEquals(View.VISIBLE, splash.visibility)                                    // splash overlay on later runs
        // Robolectric's paused main looper only runs delayed work when its clock is advanced;
        // idleFor moves it five seconds and runs everything due by then.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(View.GONE, splash.visibility)                                       // app-open step continued
    }
}
