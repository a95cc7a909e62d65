/*
 * Builds a tabbed pager of four PartChildFragment pages, all marked with pageFrom "PagePublish"
 * and receive set to false, that differ only in taskStatus. It reuses the layout and the four
 * title resources of the accept screen. onCreateView inflates the layout. onViewCreated fills the
 * title and fragment lists in the same order, wraps them in one adapter and links the tab layout
 * to the pager.
 */
package com.app.duolaimi.business.main.me.part.publish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.me.part.PartChildFragment
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout

class PartTimePublishFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework, not here.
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
        // Tab order is fixed by insertion order: the first title labels the first fragment added
        // below, and so on for all four.
        val titles = ArrayList<String>()
        titles.add(getString(com.app.duolaimi.R.string.string_key208))
        titles.add(getString(com.app.duolaimi.R.string.string_key209))
        titles.add(getString(com.app.duolaimi.R.string.string_key210))
        titles.add(getString(com.app.duolaimi.R.string.string_key211))
        val fragments = ArrayList<PartChildFragment>()
        // Here taskStatus runs "-1", "0", "1", "2" across the tabs, and receive is false on every
        // page, unlike the accept screen.
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PagePublish
                taskStatus = "-1"
                receive = false
            }
        )
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PagePublish
                taskStatus = "0"
                receive = false
            }
        )
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PagePublish
                taskStatus = "1"
                receive = false
            }
        )
        fragments.add(
            PartChildFragment().apply {
                pageFrom = PartChildFragment.PagePublish
                taskStatus = "2"
                receive = false
            }
        )
        // The child fragment manager owns the pages, so they are created and destroyed along with
        // this fragment.
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragments, titles)
        view.findViewById<ViewPager>(com.app.duolaimi.R.id.view_pager).adapter = adapter
        view.findViewById<CustomTabLayout>(com.app.duolaimi.R.id.tab_layout)
            .setupWithViewPager(view.findViewById(com.app.duolaimi.R.id.view_pager))
    }

}
