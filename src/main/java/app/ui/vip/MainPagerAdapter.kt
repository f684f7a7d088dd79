/*
 * Feeds a ViewPager2 with one MovieFragment per category in the caller's types list, using
 * category ids as stable item ids. The pages map caches one fragment per id. createFragment fills
 * the map, and the fragments getter reads it, creating missing pages and pruning ids that are gone
 * from types.
 */
package app.ui.vip

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ralvemex.loveplaylet.mvp.model.HotStyleTypesBean
import com.ralvemex.loveplaylet.ui.fragment.MovieFragment

/**
 * One MovieFragment page per category. Pages are keyed by the category id, so replacing [types]
 * and notifying keeps the pages of categories still present and drops the others.
 */
class MainPagerAdapter(private val types: MutableList<HotStyleTypesBean>, fragment: Fragment) :
    FragmentStateAdapter(fragment) {

    private val pages = HashMap<Int, Fragment>()

    /** The pages in the order of the types (a page may not be attached yet). */
    val fragments: MutableList<Fragment>
        get() {
            // Pruning first makes the map forget removed categories. For example, types ids [4, 7]
            // with cached keys {4, 9} leave {4}, and then 7 gets a new page at index 1.
            pages.keys.retainAll(types.map { it.id }.toSet())
            return types.mapIndexed { i, type -> pages.getOrPut(type.id) { MovieFragment.newInstance(type.id, i) } }.toMutableList()
        }

    override fun getItemCount(): Int = types.size

    /**
     * Ids must be unique within types, otherwise two positions would share one page key.
     */
    override fun getItemId(position: Int): Long = types[position].id.toLong()

    /**
     * Lets the pager keep saved state only for ids that are still present after types changes.
     */
    override fun containsItem(itemId: Long): Boolean = types.any { it.id.toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        val id = types[position].id
        // A page the pager removed earlier cannot be added again: it gets a fresh instance.
        val page = pages[id]?.takeIf { !it.isAdded } ?: MovieFragment.newInstance(id, position)
        pages[id] = page
        return page
    }
}
