/*
 * A full-screen dialog for typing a single piece of text, which it hands to onApplyText only when
 * the user applies a non-empty value. Callers open it with show(str), which displays the dialog,
 * pre-fills the field with the cursor at the end and asks for the soft keyboard after a short
 * delay. While it is open, a layout listener on the activity's editor view works out how much of
 * the popup the keyboard covers. It then sets a spacer view to that height so the content above it
 * stays visible, and records the result in isShowKeyboard. Cancel and a successful apply both
 * clear the field, hide the keyboard and dismiss.
 */
package g3.camerag.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import g3.camerag.R
import g3.camerag.util.AppUtil
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.UtilDialog

/**
 * The activity supplies the screen size, string lookup, the input method service and the editor
 * view observed for keyboard changes.
 */
class PopupInputText(
    private val activity: Activity,
    private val onApplyText: (text: String) -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * Set by the layout listener in getSizeKeyboard: true while the keyboard covers part of the
     * popup root.
     */
    var isShowKeyboard = false
    /**
     * Dialog.onCreate runs on the first show, so the views, the keyboard listener and the buttons
     * are set up once for this dialog instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_input_text)

        findViewById<FrameLayout>(R.id.rootPopupInputText).layoutParams.width =
            AppUtil.getWidthScreen(activity)
        findViewById<FrameLayout>(R.id.rootPopupInputText).layoutParams.height =
            AppUtil.getHeightScreen(activity)
        Log.d("getSizeKeyboard","AppUtil.getWidthScreen(activity) = " + AppUtil.getWidthScreen(activity))
        Log.d("getSizeKeyboard","AppUtil.getHeightScreen(activity) = " + AppUtil.getHeightScreen(activity))
        // The listener is attached to the activity's viewParentMainEditor tree, not to this
        // dialog's own views, so it reacts to layout changes in that tree.
        getSizeKeyboard()
        // Cancel discards the typed text without calling onApplyText.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnCancelInputText), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, motionEvent: MotionEvent?) {
                findViewById<EditText>(R.id.editText).setText("")
                hideSoftKeyboard(findViewById<EditText>(R.id.editText))
                dismiss()
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnApplyInputText), object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, motionEvent: MotionEvent?) {
                val text = findViewById<EditText>(R.id.editText).text.toString()
                // An empty apply leaves the dialog open and swaps the hint for the "must not be
                // empty" message, which is visible because the field is empty.
                if (text.isEmpty()) {
                    findViewById<EditText>(R.id.editText).hint = activity.getString(R.string.message_input_text_notempty)
                } else {
                    // The text is already held in the local val, so clearing the field here does
                    // not change what onApplyText receives.
                    findViewById<EditText>(R.id.editText).setText("")
                    hideSoftKeyboard(findViewById<EditText>(R.id.editText))
                    onApplyText(text)
                    dismiss()
                }
            }
        })
    }

    /**
     * super.show() builds the views on the first call, and post waits until the field is attached.
     * showSoftKeyboard delays its own work by 100 ms, so setText and setSelection run first. For
     * "abc" the selection is 3, which puts the cursor after the last character.
     */
    fun show(str: String) {
        super.show()
        findViewById<EditText>(R.id.editText).post {
            showSoftKeyboard(findViewById<EditText>(R.id.editText))
            findViewById<EditText>(R.id.editText).setText(str)
            findViewById<EditText>(R.id.editText).setSelection(findViewById<EditText>(R.id.editText).text.length)
        }
    }

    private fun getSizeKeyboard() {
        val viewTreeObserver = activity.findViewById<RelativeLayout>(R.id.viewParentMainEditor).viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            findViewById<FrameLayout>(R.id.rootPopupInputText).getWindowVisibleDisplayFrame(r)
            // This is the height of the visible display frame, which shrinks when the keyboard is
            // open.
            val screenHeight: Int = r.bottom - r.top
            Log.d("getSizeKeyboard","r.top = " + r.top)
            Log.d("getSizeKeyboard","r.bottom = " + r.bottom)
            // Part of the popup hidden behind the keyboard
            val keyboardHeight: Int = findViewById<FrameLayout>(R.id.rootPopupInputText).height - screenHeight
            // Posting defers the resize until after the current layout pass, and requestLayout
            // makes the new height take effect.
            findViewById<LinearLayout>(R.id.layoutHeightKeyboard).post {
                if (keyboardHeight > 0) {
                    findViewById<LinearLayout>(R.id.layoutHeightKeyboard).layoutParams.height = keyboardHeight
                    findViewById<LinearLayout>(R.id.layoutHeightKeyboard).invalidate()
                    findViewById<LinearLayout>(R.id.layoutHeightKeyboard).requestLayout()
                    isShowKeyboard = true
                } else {
                    findViewById<LinearLayout>(R.id.layoutHeightKeyboard).layoutParams.height = 0
                    findViewById<LinearLayout>(R.id.layoutHeightKeyboard).invalidate()
                    findViewById<LinearLayout>(R.id.layoutHeightKeyboard).requestLayout()
                    isShowKeyboard = false
                }
            }
        })
    }

    /**
     * The focused view is read before any hide call. The hide request is then sent for the window
     * token of each of four views in turn.
     */
    fun hideSoftKeyboard(editText: EditText) {
        val currentFocusView = getCurrentFocus()
        // 1. Hide on the edit text
        hideKeyboard(editText)
        // 2. Hide on the currently focused view
        if (currentFocusView != null) {
            hideKeyboard(currentFocusView)
        }

        // 3. Hide on the decorView
        hideKeyboard(this.window!!.decorView)

        // 4. Hide on the dialog content view
        hideKeyboard(findViewById(android.R.id.content))
    }

    private fun hideKeyboard(view: View) {
        val imm: InputMethodManager = activity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // A flags value of 0 asks for the keyboard to be hidden without any special hide
        // conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun showSoftKeyboard(editText: EditText) {
        // Focus is requested first, so getCurrentFocus normally returns the edit text before the
        // show requests are sent.
        editText.postDelayed({ editText.requestFocus()
                val currentFocusView = getCurrentFocus()
                // 1. Show on the edit text
                showKeyboard(editText)
                // 2. Show on the currently focused view
                if (currentFocusView != null) {
                    showKeyboard(currentFocusView)
                }

                // 3. Show on the decorView
                showKeyboard(this.window!!.decorView)

                // 4. Show on the dialog content view
                showKeyboard(findViewById(android.R.id.content))
        }, 100)
    }
    private fun showKeyboard(view: View) {
        val imm: InputMethodManager = activity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the input method
        // may choose not to show the keyboard.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
