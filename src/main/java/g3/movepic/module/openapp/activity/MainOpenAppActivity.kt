/*
 * Runs a full-screen, four-step onboarding flow in a pager that the user cannot swipe: support,
 * policy, confirm and folder setting, with dot indicators and a next button that advances the
 * position counter. A subclass must call initViewPage before the next and tick buttons do anything
 * useful. Policy, support and save actions are forwarded to the OnOpenAppListener set by the host,
 * and saving also writes the two save-type strings with Hawk. The storage permission step is
 * delegated to PermissionApp, which receives this activity's permission results.
 */
package g3.movepic.module.openapp.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.orhanobut.hawk.Hawk

import g3.movepic.module.openapp.R
import g3.movepic.module.openapp.adapter.ViewPageAdapter
import g3.movepic.module.openapp.appinterface.OnCustomClickListener
import g3.movepic.module.openapp.appinterface.OnOpenAppListener
import g3.movepic.module.openapp.customview.NonSwipeableViewPager
import g3.movepic.module.openapp.fragment.ConfirmFragment
import g3.movepic.module.openapp.fragment.PolicyFragment
import g3.movepic.module.openapp.fragment.SettingFragment
import g3.movepic.module.openapp.fragment.SupportFragment
import g3.movepic.module.openapp.permission.PermissionApp
import g3.movepic.module.openapp.utils.OpenAppUtilsLibAnimKotlin

abstract class MainOpenAppActivity : AppCompatActivity() {

    /**
     * Every call goes through a safe call, so taps made before a listener is set are ignored.
     */
    var onOpenAppListener: OnOpenAppListener? = null

    /**
     * The property above already generates a JVM setter with this name and erased signature, so
     * this function gets a different JVM name to avoid the clash.
     */
    @JvmName("setOnOpenAppListenerCallback")
    fun setOnOpenAppListener(listener: OnOpenAppListener) {
        onOpenAppListener = listener
    }
    /**
     * Passed to onSaveClick and stored under a Hawk key with the same text; typeMaybe is only
     * stored, never passed.
     */
    private var typeAlways: String = "SAVE_ALWAYS"
    private var typeMaybe: String = "SAVE_MAYBE"
    private var permissionApp: PermissionApp? = null
    /**
     * Current step: 0 support, 1 policy, 2 confirm, 3 folder setting, which matches the pager
     * index after each step.
     */
    var position = 0
    private var mpSupportFragment: SupportFragment? = null
    private var mpPolicyFragment: PolicyFragment? = null
    private var mpConfirmFragment: ConfirmFragment? = null
    private var mpSettingFragment: SettingFragment? = null
    private var mViewPageAdapter: ViewPageAdapter? = null
    var mTitleHintFolderSetting = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView; with the
        // fullscreen flags this hides the title and status bars.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mp_layout_open_app_activity)
        onclick()
        setTextForViewOpenApp()
    }

    abstract fun setTextForViewOpenApp()

    fun setEmail(email: String) {
        findViewById<TextView>(R.id.mpOpenAppTextEmailSupport).text = email
    }

    /**
     * The next button is wired in initViewPage instead of here.
     */
    fun onclick() {
        OpenAppUtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.mpOpenAppLayoutPolicy),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onOpenAppListener?.onPolicy()
                }
            }
        )
        OpenAppUtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.mpOpenAppLayoutEmailSupport),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onOpenAppListener?.onSupport()
                }
            }
        )

        OpenAppUtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.mpOpenAppLayoutTick),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    saveFolder()
                }
            }
        )
    }

    /**
     * Does nothing until initViewPage has created the setting fragment and it exposes idText. The
     * name is read from the activity's mpOpenAppEditTextSave view and trimmed, so "  Photos " is
     * sent as "Photos". Both Hawk writes run after the listener call on either branch.
     */
    private fun saveFolder() {
        if (mpSettingFragment?.idText != null) {
            if (mpSettingFragment?.idText!!.text == null) {
                onOpenAppListener?.onSaveClick(mTitleHintFolderSetting, typeAlways)
            } else {
                onOpenAppListener?.onSaveClick(
                    findViewById<EditText>(R.id.mpOpenAppEditTextSave).text.toString().trim(),
                    typeAlways
                )
            }
            Hawk.put("SAVE_ALWAYS", typeAlways)
            Hawk.put("SAVE_MAYBE", typeMaybe)
        }
    }

    /**
     * Creates the four fragments before setupViewPager, which dereferences them with !!. appName
     * goes to the support page, and hintFolder becomes the setting page title.
     */
    fun initViewPage(appName: String, hintFolder: String) {
        mpSupportFragment = SupportFragment.newInstance(name = appName)
        mpPolicyFragment = PolicyFragment.newInstance()
        mpConfirmFragment = ConfirmFragment.newInstance()
        mpSettingFragment = SettingFragment.newInstance(title = hintFolder)

        OpenAppUtilsLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.mpOpenAppLayoutNextOne),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // From 0 the policy page is shown directly. From 1 the permission request
                    // decides between confirm and folder setting. From 2 it goes to folder
                    // setting. At 3 the button is hidden, and other values do nothing.
                    when (position) {
                        0 -> {
                            position = 1
                            visibleLayout(findViewById<ImageView>(R.id.mpOpenAppImgPolicy))
                            findViewById<LinearLayout>(R.id.mpOpenAppLayoutEmailSupport).visibility =
                                View.GONE
                            findViewById<LinearLayout>(R.id.mpOpenAppLayoutPolicy).visibility =
                                View.VISIBLE
                            findViewById<NonSwipeableViewPager>(R.id.mpOpenAppLayoutViewPage).currentItem =
                                position
                        }
                        1 -> {
                            initPermission()
                        }

                        2 -> {
                            visibleViewSetFolder()
                        }
                    }
                }
            }
        )
        // Consume all touches so the pages cannot be changed by the user directly
        findViewById<NonSwipeableViewPager>(R.id.mpOpenAppLayoutViewPage).setOnTouchListener { v, event ->
            true
        }
        setupViewPager(findViewById<NonSwipeableViewPager>(R.id.mpOpenAppLayoutViewPage))
    }

    /**
     * Resets all four dots to gray and then makes the given one pink, so exactly one dot is
     * highlighted.
     */
    private fun visibleLayout(view: ImageView) {
        findViewById<ImageView>(R.id.mpOpenAppImgSupport).setImageResource(R.drawable.mp_openapp_ic_elip_gray)
        findViewById<ImageView>(R.id.mpOpenAppImgPolicy).setImageResource(R.drawable.mp_openapp_ic_elip_gray)
        findViewById<ImageView>(R.id.mpOpenAppImgConfirmBottom).setImageResource(R.drawable.mp_openapp_ic_elip_gray)
        findViewById<ImageView>(R.id.mpOpenAppImgSetting).setImageResource(R.drawable.mp_openapp_ic_elip_gray)
        view.setImageResource(R.drawable.mp_openapp_ic_elip_pink)
    }

    /**
     * The order in which pages are added defines the indices that position refers to; reordering
     * these calls would put the indicators and pages out of step.
     */
    private fun setupViewPager(viewPager: ViewPager?) {
        mViewPageAdapter = ViewPageAdapter(supportFragmentManager)
        mViewPageAdapter!!.addFragment(
            fragment = mpSupportFragment!!,
            title = "supportFragment"
        )
        mViewPageAdapter?.addFragment(
            fragment = mpPolicyFragment!!,
            title = "policyFragment"
        )
        mViewPageAdapter?.addFragment(
            fragment = mpConfirmFragment!!,
            title = "confirmFragment"
        )
        mViewPageAdapter?.addFragment(
            fragment = mpSettingFragment!!,
            title = "settingFragment"
        )
        viewPager?.adapter = mViewPageAdapter

        viewPager?.setCurrentItem(0)
    }

    /**
     * Builds a new PermissionApp on every tap at step 1, and it replaces the one that results are
     * forwarded to. The first callback moves to confirm (position 2) and shows the ads layout. The
     * second callback opens the folder page.
     */
    private fun initPermission() {
        permissionApp = PermissionApp({
            position = 2
            findViewById<LinearLayout>(R.id.mpOpenAppLayoutEmailSupport).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mpOpenAppLayoutAds).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mpOpenAppLayoutPolicy).visibility = View.GONE

            visibleLayout(findViewById<ImageView>(R.id.mpOpenAppImgConfirmBottom))
            findViewById<NonSwipeableViewPager>(R.id.mpOpenAppLayoutViewPage).currentItem =
                position
        }, {
            visibleViewSetFolder()
        })
        permissionApp!!.requestPermission(this)

        // If storage access is already granted, the folder page opens at once and the confirm page
        // is skipped.
        if (permissionApp!!.hasPermissions(this, *PermissionApp.STORAGES)) {
            visibleViewSetFolder()
        }
    }

    /**
     * Swaps the next button for the tick button, so later taps go to saveFolder.
     */
    fun visibleViewSetFolder() {
        position = 3
        visibleLayout(findViewById<ImageView>(R.id.mpOpenAppImgSetting))
        findViewById<LinearLayout>(R.id.mpOpenAppLayoutEmailSupport).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mpOpenAppLayoutAds).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.mpOpenAppLayoutPolicy).visibility = View.GONE
        findViewById<NonSwipeableViewPager>(R.id.mpOpenAppLayoutViewPage).currentItem = position
        findViewById<ImageView>(R.id.mpOpenAppLayoutTick).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.mpOpenAppLayoutNextOne).visibility = View.GONE
    }

    /**
     * Before the first initPermission, permissionApp is null and the results are not forwarded.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionApp?.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
