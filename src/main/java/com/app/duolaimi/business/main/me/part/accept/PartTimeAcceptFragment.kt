/*
 * Builds a screen of four tabbed pages, each a PartChildFragment marked with pageFrom "PageAccept"
 * and receive set to true, that differ only in taskStatus. onCreateView only inflates the layout.
 * onViewCreated then pairs a title list with a fragment list, gives both to one pager adapter and
 * binds the tab layout to that pager, so tapping a tab and swiping a page stay in step.
 */
package com.app.duolaimi.business.main.me.part.accept

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.me.part.PartChildFragment
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout

class PartTimeAcceptFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        setContentView(
            inflater.inflate(
                com.app.duolaimi.R.layout.fragment_me_part_time,
                container,
                false
            )
        )
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Titles and fragments are parallel lists: the title at index i labels the page at index
        // i, so both must keep the same length and order.
        val titles = ArrayList<String>()
        titles.add(getString(com.app.duolaimi.R.string.string_key208))
        titles.add(getString(com.app.duolaimi.R.string.string_key209))
        titles.add(getString(com.app.duolaimi.R.string.string_key210))
        titles.add(getString(com.app.duolaimi.R.string.string_key211))
        val fragments = ArrayList<PartChildFragment>()
        // The four pages share pageFrom and receive, and only taskStatus changes. A new tab
        // therefore needs one fragment here and one title above, at matching positions.
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PageAccept
                taskStatus = "-1"
                receive = true
            }
        )
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PageAccept
                taskStatus = "1"
                receive = true
            }
        )
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PageAccept
                taskStatus = "3"
                receive = true
            }
        )
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PageAccept
                taskStatus = "4"
                receive = true
            }
        )
        // childFragmentManager is used because the pages are nested inside this fragment and must
        // follow its lifecycle rather than the activity's.
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragments, titles)
        view.findViewById<ViewPager>(com.app.duolaimi.R.id.view_pager).adapter = adapter
        view.findViewById<CustomTabLayout>(com.app.duolaimi.R.id.tab_layout)
            .setupWithViewPager(view.findViewById(com.app.duolaimi.R.id.view_pager))
    }

}
