/*
 * Shows the user's fan lists, switched by cards for direct, second-level and, for qualifying
 * users, group fans, above a header filled from the user's fan info. onCreate wires the views,
 * then the LiveData observers, then starts the first load. loadData sends each request to one
 * FansViewModel fetch, chosen by selectFanStyle, the screen's only selection state. The ViewModel
 * answers through three streams: recyclerNotify redraws the list, loadStateNotify drives the
 * load-more footer and fanBaseInfoNotify fills the header. The adapter is built over the
 * ViewModel's fanList, so the rows come from there and not from any observer payload.
 */
package com.app.duolaimi.business.main.me.fans

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.FanItem
import com.app.duolaimi.dialog.CopyWeChatDialog
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.ToolBarView
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.jaeger.library.StatusBarUtil
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class FansActivity : BaseActivity() {

    private var adapter: MeFanAdapter? = null
    /**
     * The active list card. It persists, so load-more keeps fetching the list picked by the last
     * card tap.
     */
    private var selectFanStyle = FAN_DIRECT
    private var viewModel: FansViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans)
        StatusBarUtil.setTranslucentForImageView(this, findViewById<ToolBarView>(R.id.tool_bar))
        // Must run before initView, which hands viewModel's fanList to the adapter; with a null
        // viewModel the adapter would get a detached empty list.
        viewModel = ViewModelProvider(this)[FansViewModel::class.java]
        // initView runs before initObserver so that adapter is non-null when a LiveData value
        // arrives; the observers use ?. and would otherwise drop updates silently.
        initView()
        initObserver()
        loadData(true, true)
    }

    /**
     * refresh is true for the first load and for card taps and false for load-more; loadInfo is
     * true only from onCreate, so switching cards never reloads the header.
     */
    private fun loadData(refresh: Boolean = false, loadInfo: Boolean = false) {
        if (loadInfo) {
            viewModel?.getFanInfo()
        }
        // Example: after a tap on card_second, this calls getSecondFan(true), and later load-more
        // calls getSecondFan(false). A value outside the three constants fetches nothing.
        when (selectFanStyle) {
            FAN_DIRECT -> {
                viewModel?.getDirectFan(refresh)
            }
            FAN_SECOND -> {
                viewModel?.getSecondFan(refresh)
            }
            FAN_GROUP -> {
                viewModel?.getGroupFan(refresh)
            }
        }
    }

    private fun initView() {


        // Both userInfo fields must equal "2"; a null userInfo makes the test false, which gives
        // the two-card layout.
        val isPartner =
            "2" == MyApplication.application.userInfo?.userlevel && "2" == MyApplication.application.userInfo?.partnersstatus
        findViewById<CardView>(R.id.card_group).visibility =
            if (isPartner) View.VISIBLE else View.GONE
        // Three cards share the row: 11dp padding plus a 4dp margin puts the first card 15dp from
        // the edge, with 8dp between cards; the counts sit 9dp in.
        if (isPartner) {
            val groupLp = findViewById<CardView>(R.id.card_group).layoutParams as? LinearLayout.LayoutParams
            groupLp?.marginStart = DensityUtil.dp2px(4f)
            groupLp?.marginEnd = DensityUtil.dp2px(4f)
            // Reassigning layoutParams makes the card lay out again with the new margins; changing
            // the object alone does not request that.
            findViewById<CardView>(R.id.card_group)?.layoutParams = groupLp

            val secondLp = findViewById<CardView>(R.id.card_second).layoutParams as? LinearLayout.LayoutParams
            secondLp?.marginStart = DensityUtil.dp2px(4f)
            secondLp?.marginEnd = DensityUtil.dp2px(4f)
            findViewById<CardView>(R.id.card_second)?.layoutParams = secondLp

            val directLp = findViewById<CardView>(R.id.card_direct).layoutParams as? LinearLayout.LayoutParams
            directLp?.marginStart = DensityUtil.dp2px(4f)
            directLp?.marginEnd = DensityUtil.dp2px(4f)
            findViewById<CardView>(R.id.card_direct)?.layoutParams = directLp

            val countLp  = findViewById<TextView>(R.id.tv_direct_count).layoutParams as? ConstraintLayout.LayoutParams
            countLp?.marginStart = DensityUtil.dp2px(9f)
            findViewById<TextView>(R.id.tv_direct_count).layoutParams = countLp

            val countSecondLp = findViewById<TextView>(R.id.tv_second_count).layoutParams as? ConstraintLayout.LayoutParams
            countSecondLp?.marginStart = DensityUtil.dp2px(9f)
            findViewById<TextView>(R.id.tv_second_count).layoutParams = countSecondLp

            findViewById<LinearLayout>(R.id.ll_fan).setPaddingRelative(DensityUtil.dp2px(11f), 0, DensityUtil.dp2px(11f), 0)
        }else{
            val secondLp = findViewById<CardView>(R.id.card_second).layoutParams as? LinearLayout.LayoutParams
            secondLp?.marginStart = DensityUtil.dp2px(8f)
            secondLp?.marginEnd = DensityUtil.dp2px(8f)
            findViewById<CardView>(R.id.card_second)?.layoutParams = secondLp

            val directLp = findViewById<CardView>(R.id.card_direct).layoutParams as? LinearLayout.LayoutParams
            directLp?.marginStart = DensityUtil.dp2px(8f)
            directLp?.marginEnd = DensityUtil.dp2px(8f)
            findViewById<CardView>(R.id.card_direct)?.layoutParams = directLp

            val countLp  = findViewById<TextView>(R.id.tv_direct_count).layoutParams as? ConstraintLayout.LayoutParams
            countLp?.marginStart = DensityUtil.dp2px(25f)
            findViewById<TextView>(R.id.tv_direct_count).layoutParams = countLp

            val countSecondLp = findViewById<TextView>(R.id.tv_second_count).layoutParams as? ConstraintLayout.LayoutParams
            countSecondLp?.marginStart = DensityUtil.dp2px(25f)
            findViewById<TextView>(R.id.tv_second_count).layoutParams = countSecondLp
            findViewById<LinearLayout>(R.id.ll_fan).setPaddingRelative(DensityUtil.dp2px(17f), 0, DensityUtil.dp2px(17f), 0)
        }
        // Each card tap passes refresh true, so the ViewModel is asked to refresh the new list
        // rather than append to the rows of the old one.
        findViewById<CardView>(R.id.card_group).setOnClickListener {
            selectFanStyle = FAN_GROUP
            loadData(true)
        }

        findViewById<CardView>(R.id.card_second).setOnClickListener {
            selectFanStyle = FAN_SECOND
            loadData(true)
        }

        findViewById<CardView>(R.id.card_direct).setOnClickListener {
            selectFanStyle = FAN_DIRECT
            loadData(true)
        }

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        adapter = MeFanAdapter(this, viewModel?.fanList ?: ArrayList<FanItem>())
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.addLoaderView(AdapterLoader())
        // Load-more requests the next page of whichever list is selected, with refresh false;
        // loadStateNotify then sets the footer state.
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadData(false)
            }

        })
    }

    private fun initObserver() {
        // The rows come from fanList, and this full redraw is the only place in the screen that
        // tells the adapter they changed.
        viewModel?.recyclerNotify?.observe(this, Observer {
            adapter?.notifyDataSetChanged()
        })
        // 1 加载成功，0 加载失败，3 还有更多，2 没有更多
        viewModel?.loadStateNotify?.observe(this, Observer {
            when(it){
                LoadFail->{
                    adapter?.loadMoreFail()
                }
                LoadFinish->{
                    adapter?.isHasMore(false)
                }
                LoadReset->{
                    adapter?.isHasMore(true)
                }
                LoadSuccess->{
                    adapter?.loadMoreSuccess()
                }
            }
        })
        // A null headPic loads an empty string, so the placeholder stands in; the 30dp radius
        // rounds the avatar.
        viewModel?.fanBaseInfoNotify?.observe(this, Observer {bean ->
            Glide.with(findViewById<ImageView>(R.id.iv_avatar)).load(bean.HeadPic ?: "")
                .placeholder(R.drawable.shape_circle_avatar_holder)
                .transform(RoundedCornersTransformation(DensityUtil.dp2px(30f), 0))
                .into(findViewById<ImageView>(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_nick)?.text = bean.Parent_NickName
            findViewById<TextView>(R.id.tv_direct_count).text = bean.MyChildCount
            findViewById<TextView>(R.id.tv_second_count).text = bean.MySonChildCount
            findViewById<TextView>(R.id.tv_group_count).text = bean.MyPartnersCount

            // The WeChat row shows only when parent_WX is non-empty; each emission replaces the
            // click listener, so the dialog always gets the latest bean's value.
            findViewById<LinearLayout>(R.id.ll_wx).visibility = if (!bean.Parent_WX.isNullOrEmpty())  View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_wx).setOnClickListener {
                CopyWeChatDialog(this, bean.Parent_WX).show()
            }

        })
    }

    /**
     * Values of selectFanStyle; FAN_GROUP can only be chosen when the partner check has made
     * card_group visible.
     */
    companion object {
        const val FAN_DIRECT = 0 // 直推
        const val FAN_SECOND = 1 // 二级
        const val FAN_GROUP = 2 // 合伙人
    }
}
