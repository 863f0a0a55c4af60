package g3.camerag.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * A library page's catalogue model, the item it shows and its page index, kept in the fragment's
 * arguments so the fragment manager can rebuild the page after a rotation or a process restore.
 */
object PageLibraryArguments {
    private const val KEY_MODEL = "KEY_MODEL"
    private const val KEY_ITEM = "KEY_ITEM"
    private const val KEY_POSITION_PAGE = "KEY_POSITION_PAGE"

    fun of(model: Serializable?, item: Serializable?, positionPage: Int) = Bundle().apply {
        putSerializable(KEY_MODEL, model)
        putSerializable(KEY_ITEM, item)
        putInt(KEY_POSITION_PAGE, positionPage)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> model(page: Fragment) = page.requireArguments().getSerializable(KEY_MODEL) as T

    @Suppress("UNCHECKED_CAST")
    fun <T> item(page: Fragment) = page.requireArguments().getSerializable(KEY_ITEM) as T

    fun positionPage(page: Fragment) = page.requireArguments().getInt(KEY_POSITION_PAGE)
}
