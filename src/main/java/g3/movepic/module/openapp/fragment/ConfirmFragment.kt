/*
 * Static onboarding page that only inflates fragment_confirm; it holds no state and reads no
 * arguments.
 */
package g3.movepic.module.openapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import g3.movepic.module.openapp.R

/**
 * Onboarding page 2: shown when storage access was not granted.
 */
class ConfirmFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm, container, false)
    }

    companion object {
        /**
         * Takes no arguments, so a fragment the system rebuilds looks the same.
         */
        fun newInstance(): ConfirmFragment {
            return ConfirmFragment()
        }
    }
}
