/*
 * Keeps fragments and titles in parallel lists filled by addFragment, and pager positions index
 * both. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen reaches RESUMED.
 */
package g3.movepic.module.openapp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Static pager: pages keep the order they were added in.
 */
class ViewPageAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val listFragment = ArrayList<Fragment>()
    private val listTitle = ArrayList<String>()

    /**
     * Nothing here notifies the pager, so pages are added before it is attached.
     */
    fun addFragment(fragment: Fragment, title: String) {
        listFragment.add(fragment)
        listTitle.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return listFragment[position]
    }

    override fun getCount(): Int {
        return listFragment.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return listTitle[position]
    }
}
