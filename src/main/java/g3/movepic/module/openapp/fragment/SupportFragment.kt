/*
 * Onboarding page whose only dynamic content is the support name: newInstance stores the name in
 * the arguments, and onCreateView copies it into mpOpenAppTextNameSupport.
 */
package g3.movepic.module.openapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import g3.movepic.module.openapp.R

/**
 * Onboarding page 0: support information with the developer name.
 */
class SupportFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_support, container, false)
        // A missing argument shows an empty label instead of failing.
        view.findViewById<TextView>(R.id.mpOpenAppTextNameSupport).text = arguments?.getString(KEY_NAME) ?: ""
        return view
    }

    companion object {
        private const val KEY_NAME = "KEY_NAME"

        fun newInstance(name: String): SupportFragment {
            // The name is kept in the arguments rather than a field, so it survives the system
            // recreating the fragment.
            val fragment = SupportFragment()
            fragment.arguments = Bundle().apply { putString(KEY_NAME, name) }
            return fragment
        }
    }
}
