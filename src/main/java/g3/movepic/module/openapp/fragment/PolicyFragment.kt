/*
 * Static onboarding page that only inflates fragment_policy; it holds no state and reads no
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
 * Onboarding page 1: privacy-policy text.
 */
class PolicyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_policy, container, false)
    }

    companion object {
        /**
         * A bare constructor is enough: with no arguments to restore, a recreated page looks
         * identical.
         */
        fun newInstance(): PolicyFragment {
            return PolicyFragment()
        }
    }
}
