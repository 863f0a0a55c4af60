/*
 * A full-screen dialog for choosing between Vietnamese and English. The choice lives in
 * localeCurrent, which starts from the activity's current locale. The language rows only change
 * that field and redraw the radio buttons, and nothing is applied until the apply button calls
 * activity.updateLocale. Closing, whether by the close button or by a tap outside the card, calls
 * onClose and dismisses without changing the locale. All four buttons are routed to OnCustomClick
 * through this class.
 */
package g3.camerag.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zeugmasolutions.localehelper.Locales
import com.zeugmasolutions.localehelper.currentLocale
import g3.camerag.R
import g3.camerag.activity.MenuActivity
import g3.camerag.util.AppUtil
import java.util.Locale
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.UtilDialog

class PopupLanguage(
    private val activity: MenuActivity,
    private val onClose: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * The field is null until onCreate sets it, and the !! reads in updateLanguageSelected and on
     * apply depend on that having happened.
     */
    private var localeCurrent: Locale? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_language)

        findViewById<FrameLayout>(R.id.rootPopupLanguage).layoutParams.width =
            AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupLanguage).layoutParams.height =
            AppUtil.getHeightScreen(activity)

        // A tap on the full-screen root outside the card counts as closing.
        findViewById<FrameLayout>(R.id.rootPopupLanguage).setOnClickListener {
            onClose.invoke()
            dismiss()
        }
        // The empty listener makes the card clickable, so taps inside it are consumed and do not
        // reach the root's close handler.
        findViewById<CardView>(R.id.layoutRootPopupLanguage).setOnClickListener {
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnClosePopupLanguage), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<ImageView>(R.id.btnApplyPopupLanguage), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<LinearLayout>(R.id.btnLanguageVietNam), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<LinearLayout>(R.id.btnLanguageEnglish), this)

        localeCurrent = activity.currentLocale
        updateLanguageSelected()
    }

    private fun updateLanguageSelected() {
        // Only the country is compared, so any locale whose country differs from Vietnamese's,
        // English included, marks the English row.
        if (localeCurrent!!.country == Locales.Vietnamese.country)
        {
            updateUiChooseLanguage(findViewById<LinearLayout>(R.id.btnLanguageVietNam), true)
            updateUiChooseLanguage(findViewById<LinearLayout>(R.id.btnLanguageEnglish), false)
        }
        else
        {
            updateUiChooseLanguage(findViewById<LinearLayout>(R.id.btnLanguageVietNam), false)
            updateUiChooseLanguage(findViewById<LinearLayout>(R.id.btnLanguageEnglish), true)
        }
    }

    override fun OnCustomClick(v: View?, motionEvent: MotionEvent?) {
        when (v!!.id) {
            R.id.btnLanguageVietNam -> {
                localeCurrent = Locales.Vietnamese
                updateLanguageSelected()
            }
            R.id.btnLanguageEnglish -> {
                localeCurrent = Locales.English
                updateLanguageSelected()
            }
            R.id.btnApplyPopupLanguage -> {
                // onClose runs before the locale is applied, then the dialog dismisses.
                onClose()
                activity.updateLocale(localeCurrent!!)
                dismiss()
            }
            R.id.btnClosePopupLanguage -> {
                onClose()
                dismiss()
            }
        }
    }

    /**
     * A selected row gets full title opacity and the filled radio icon; an unselected row gets 0.5
     * opacity and the empty icon.
     */
    private fun updateUiChooseLanguage(view: View, select: Boolean) {
        val title = view.findViewById<TextView>(R.id.title)
        val iconRadio = view.findViewById<ImageView>(R.id.iconRadio)
        if (select) {
            title.alpha = 1f
            iconRadio.setImageResource(R.drawable.ic_radio_pick)
        } else {
            title.alpha = 0.5f
            iconRadio.setImageResource(R.drawable.ic_radio_no_pick)
        }
    }
}
