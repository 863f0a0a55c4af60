package g3.movepic.module.openapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import g3.movepic.module.openapp.R

/**
 * Onboarding page 3: the user types the gallery folder name; the hint is the default folder.
 */
class SettingFragment : Fragment() {
    /**
     * Null until the page view is created.
     */
    var idText: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        idText = view.findViewById(R.id.mpOpenAppEditTextSave)
        idText?.hint = arguments?.getString(KEY_TITLE) ?: ""
        return view
    }

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"

        fun newInstance(title: String): SettingFragment {
            val fragment = SettingFragment()
            fragment.arguments = Bundle().apply { putString(KEY_TITLE, title) }
            return fragment
        }
    }
}
