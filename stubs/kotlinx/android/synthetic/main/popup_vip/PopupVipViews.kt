// Replacement for the removed kotlin-android-extensions synthetic properties of layout popup_vip
// (receiver: the Dialog showing it); each one is a findViewById by id.
package kotlinx.android.synthetic.main.popup_vip

import android.app.Dialog
import android.view.View
import android.widget.TextView
import g3.camerag.R

val Dialog.rootPopupVip: View get() = findViewById(R.id.rootPopupVip)
val Dialog.bannerVip: View get() = findViewById(R.id.bannerVip)
val Dialog.btnClosePopupVip: View get() = findViewById(R.id.btnClosePopupVip)
val Dialog.btnTrialFree7Day: View get() = findViewById(R.id.btnTrialFree7Day)
val Dialog.txtPrivacy: View get() = findViewById(R.id.txtPrivacy)
val Dialog.txtDayFree: TextView get() = findViewById(R.id.txtDayFree)
val Dialog.txtPrice: TextView get() = findViewById(R.id.txtPrice)
