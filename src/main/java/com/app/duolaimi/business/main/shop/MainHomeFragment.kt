/*
 * Builds the shop home screen. Its toolbar buttons open search, the conversation list or the sign
 * screen, and the last two fall back to the login screen when getUserInfo() returns null. On view
 * creation it posts to /DM_Good/GetGoodType. A non-empty result first builds the pager pages and
 * tab titles, then gets a recommended entry inserted at index 0 before the same list backs the
 * category popup. Because the ShopFragment page and that inserted entry both sit at index 0, popup
 * position n matches pager page n, and the popup adapter relies on this when it selects a page.
 */
package com.app.duolaimi.business.main.shop

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.bean.TabBean
import com.app.duolaimi.business.main.bean.TabListBean
import com.app.duolaimi.business.search.SearchActivity
import com.app.duolaimi.business.sign.SignActivity
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.lzy.okgo.model.Response

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import java.util.HashMap

@Suppress("NAME_SHADOWING")
class MainHomeFragment:BaseFragment() {

    /**
     * Parallel lists in which index i of each describes one pager page. initViewPager clears and
     * refills both.
     */
    private val fragments by lazy { arrayListOf<BaseFragment>() }
    private val titles by lazy { arrayListOf<String>() }

    /**
     * Stays null until the first non-empty category load, and showPop does nothing while it is
     * null, so the category button has no effect before then.
     */
    var popWindow:PopupWindow?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = layoutInflater.inflate(R.layout.fragment_main_home, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            activity?.let { context ->
                context.startActivity(Intent(context, SearchActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            if(MyApplication.application.userInfo!=null){
                var supportedConversation= HashMap<String, Boolean>()
                // Only the private conversation type is put in the map, with false as its flag.
                supportedConversation[Conversation.ConversationType.PRIVATE.value.toString()]=false
                RongIM.getInstance().startConversationList(activity!!,supportedConversation)
            }else{
                startActivity(Intent(context,AccountLoginActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_sign).setOnClickListener {
            if(MyApplication.application.userInfo!=null){
                startActivity(Intent(context,SignActivity::class.java))
            }else{
                startActivity(Intent(context,AccountLoginActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_category).setOnClickListener {
            showPop()
        }
        NetworkManager.post("/DM_Good/GetGoodType",callback = object : JsonCallback<BaseBean<TabListBean?>>(){
            override fun onSuccess(t: BaseBean<TabListBean?>?) {
                // A null or empty list leaves the screen with no pages and no popup, and an answer
                // that comes after the view is gone is dropped.
                if(this@MainHomeFragment.view!=null&&t?.data?.list!=null&&t.data?.list!!.isNotEmpty()){
                    initViewPager(t.data?.list)
                    //弹窗列表首位添加推荐
                    val recom=TabBean("",resources.getString(R.string.string_key63),"",null)
                    // This insert must come after initViewPager. Otherwise a ShopCategoryFragment
                    // would be built for this entry and every page would shift by one. Example:
                    // with [A, B], the pages are [recommended, A, B], the popup shows
                    // [recommended, A, B], and tapping B (position 2) selects page 2.
                    t.data!!.list!!.add(0,recom)
                    initPopupWindow(t.data?.list)
                }
            }

            // Only delegates to the parent; there is no retry, so the pager and popup stay empty.
            override fun onError(response: Response<BaseBean<TabListBean?>>?) {
                super.onError(response)
            }
        })
    }

    private fun initPopupWindow(list: MutableList<TabBean>?) {
        // Builds the popup only once. A later load still rebuilds the pages but keeps the old
        // popup items.
        if(popWindow!=null){
            return
        }
        val view=layoutInflater.inflate(R.layout.layout_recycler_view_2,null,false)
        popWindow= PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity!!, R.color.white_trans_99)))
        popWindow?.isTouchable=true
        popWindow?.isOutsideTouchable=true
        // Together with the background drawable and outside touchability, this lets a tap outside
        // the popup dismiss it.
        popWindow?.isFocusable=true
        popWindow?.setOnDismissListener {
            // Fades the gray overlay out over 300 ms, then sets it to GONE so it no longer takes
            // part in layout or touches.
            requireView().findViewById<View>(R.id.gray_layout)?.animate()?.alpha(0f)?.setDuration(300)
                ?.setInterpolator(AccelerateDecelerateInterpolator())
                ?.withEndAction(Runnable{
                    requireView().findViewById<View>(R.id.gray_layout)?.visibility=View.GONE     //动画结束后隐藏view
                })?.start()
        }
        val recyclerView=view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
        recyclerView.layoutManager=FlexboxLayoutManager(activity!!)
        // The non-null assertion holds because the only caller passes a list it has already
        // checked for null and emptiness.
        val adapter=PopTabAdapter(activity!!,list!!)
        recyclerView.adapter=adapter
        val padding= DensityUtil.dp2px(10f)
        recyclerView.setPadding(padding,padding,padding,padding)
    }

    private fun showPop(){
        // Shows the popup only if it has been built and is not already showing, so repeated taps
        // don't restart the fade.
        if(popWindow!=null&&popWindow?.isShowing==false){
            popWindow?.showAsDropDown(requireView().findViewById<ImageView>(R.id.iv_category))
            // Resets alpha to 0 so the fade-in always starts from transparent, even if a fade-out
            // was cut short.
            requireView().findViewById<View>(R.id.gray_layout)?.alpha=0f
            requireView().findViewById<View>(R.id.gray_layout)?.animate()?.alpha(1f)
                ?.setDuration(300)
                ?.setInterpolator(AccelerateDecelerateInterpolator())
                ?.withStartAction(Runnable {
                    requireView().findViewById<View>(R.id.gray_layout)?.visibility=View.VISIBLE
                })?.start()
        }
    }

    private fun initViewPager( list: MutableList<TabBean>?) {
        if(list==null||list.isEmpty()){
            return
        }
        // Clearing first keeps a repeated load from appending duplicate pages and titles.
        fragments.clear()
        titles.clear()
        //首个页面为推荐
        val recommendFragment=ShopFragment()
        fragments.add(recommendFragment)
        titles.add(activity?.getString(R.string.string_key63)?:"")
        for(tabBean in list){
            val shopCategoryFragment=ShopCategoryFragment()
            shopCategoryFragment.tabBean = tabBean
            fragments.add(shopCategoryFragment)
            titles.add(tabBean.cname?:"")
        }
        // Removes old page views and page-change listeners before the new adapter is attached.
        requireView().findViewById<ViewPager>(R.id.view_pager)?.removeAllViews()
        requireView().findViewById<ViewPager>(R.id.view_pager)?.clearOnPageChangeListeners()
        requireView().findViewById<ViewPager>(R.id.view_pager)?.adapter=BaseViewPagerAdapter(childFragmentManager,fragments,titles)
        // Binds the tab strip to the pager so tab selection and page swipes stay in step.
        requireView().findViewById<CustomTabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById(R.id.view_pager))
    }

    /**
     * Lists popup categories in a wrapping flex layout; each item's position doubles as the pager
     * index.
     */
    inner class PopTabAdapter(context: Context,list:MutableList<TabBean>): CommonAdapter<TabBean>(context, R.layout.item_shop_pop_item,list){
        override fun convert(holder: BaseViewHolder, t: TabBean, position: Int) {
            holder.getView<TextView>(R.id.tv_content)?.text=t.cname
            holder.convertView.setOnClickListener {
                popWindow?.dismiss()
                // Dismisses the popup and then moves both pager and tabs to the same index, which
                // is valid only because of the aligned index 0 entry.
                requireView().findViewById<ViewPager?>(R.id.view_pager)?.currentItem=position
                requireView().findViewById<CustomTabLayout?>(R.id.tab_layout)?.getTabAt(position)?.select()
            }
        }
    }
}
