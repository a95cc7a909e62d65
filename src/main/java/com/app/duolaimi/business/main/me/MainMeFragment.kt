/*
 * Builds the signed-in user's profile page: avatar, name, invite code, monthly earnings, points,
 * balance and a proxy or partner row, plus click handlers that open the related screens. All
 * profile values are read from MyApplication.application.userInfo. MainMeViewModel is asked to
 * fetch user info on every resume, on pull-to-refresh and after some bus events, and its
 * userInfoData LiveData only signals when to redraw from that global object. In onViewCreated the
 * order is: view model, then listeners, then observer, then the about-us fetch. When
 * operateExtend.ischecked is "1", the withdraw, balance and proxy areas stay hidden.
 */
package com.app.duolaimi.business.main.me

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.live.LiveHallActivity
import com.app.duolaimi.business.main.me.balance.BalanceRecordActivity
import com.app.duolaimi.business.main.me.business.BusinessActivity
import com.app.duolaimi.business.main.me.charge.ChargeActivity
import com.app.duolaimi.business.main.me.fans.FansActivity
import com.app.duolaimi.business.main.me.help.HelpCenterActivity
import com.app.duolaimi.business.main.me.income.IncomeActivity
import com.app.duolaimi.business.main.me.integral.IntegralActivity
import com.app.duolaimi.business.main.me.order.OrderActivity
import com.app.duolaimi.business.main.me.part.PartTimeActivity
import com.app.duolaimi.business.main.me.promote.PromoteActivity
import com.app.duolaimi.business.main.me.proxy.PartnerActivity
import com.app.duolaimi.business.main.me.proxy.ProxyApplyActivity
import com.app.duolaimi.business.main.me.task.TaskCenterActivity
import com.app.duolaimi.business.main.me.tutorial.TutorialActivity
import com.app.duolaimi.business.main.me.verify.VerifyActivity
import com.app.duolaimi.business.main.me.withdraw.WithDrawActivity
import com.app.duolaimi.business.message.MessageActivity
import com.app.duolaimi.business.setting.SettingActivity
import com.app.duolaimi.utils.routeToH5
import com.app.duolaimi.utils.ToastUtil
import com.bumptech.glide.Glide
import com.meiqia.meiqiasdk.util.MQIntentBuilder
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainMeFragment : BaseFragment() {
    /**
     * Set in onViewCreated; every use goes through ?., so a call made before then is skipped
     * without error.
     */
    private var viewModel: MainMeViewModel? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stores the inflated layout in contentView, inherited from BaseFragment, and returns it
        // as the fragment's view.
        contentView = layoutInflater.inflate(R.layout.fragment_main_me, container, false)
        // Paired with the unregister in onDestroyView, so the subscription follows the view
        // lifecycle. Because onCreateView can run again for the same fragment, this pairing avoids
        // registering one subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().register(this)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same MainMeViewModel outlives a recreated view. It must
        // be assigned before initObserver, whose observe call is skipped while viewModel is null.
        viewModel = ViewModelProvider(this).get(MainMeViewModel::class.java)
        initView()
        initObserver()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        // The about-us result is not observed; it is only read later from viewModel.aboutUsBean
        // when the about row is clicked.
        viewModel?.getAboutUs()
    }

    /**
     * Called from onResume and from the PayProxySuccess event; the result comes back through the
     * userInfoData observer, not through a return value.
     */
    fun refreshUserInfo() {
        viewModel?.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Re-requests the profile each time the fragment resumes, so returning from any screen
        // opened here brings fresh numbers.
        refreshUserInfo()
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_check_detail).setOnClickListener {
            startActivity(Intent(context, BalanceRecordActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_total).setOnClickListener {
            startActivity(Intent(context, IntegralActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_me_shop).setOnClickListener {
            startActivity(Intent(context, BusinessActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_me_live).setOnClickListener {
            startActivity(Intent(context, LiveHallActivity::class.java))
        }
        // The spinner started by this gesture is stopped only by the userInfoData observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel?.getUserInfo()
        }
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), MessageActivity::class.java))
        }
        //设置
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            requireContext().startActivity(Intent(requireContext(), SettingActivity::class.java))
        }
        //邀请码
        requireView().findViewById<TextView>(R.id.tv_copy).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        // Copies the invite code from the cached user info. The toast appears even when the
        // service is not a ClipboardManager and nothing was copied.
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE)
            if (clipboard is ClipboardManager) {
                clipboard.setText(MyApplication.application.userInfo?.invitecode)
            }
            ToastUtil.showToast("复制成功")
        }
        //代理商
        val llProxy = requireView().findViewById<LinearLayout>(R.id.ll_proxy)
        // Hidden at first; resetUserInfo later decides whether it shows, based on the user level
        // and partner status.
        llProxy.visibility = View.GONE
        //使用教程
        requireView().findViewById<LinearLayout>(R.id.ll_tutorial).setOnClickListener {
            startActivity(Intent(context, TutorialActivity::class.java))
        }
        //关于我们
        requireView().findViewById<LinearLayout>(R.id.ll_about).setOnClickListener {
            // If the about-us data has not arrived yet, or its content is empty, the click does
            // nothing.
            val aboutUsBean = viewModel?.aboutUsBean
            if (aboutUsBean?.content?.isNotEmpty() == true) {
                activity?.let {
                    it.routeToH5(htmlContent = viewModel?.aboutUsBean?.content, title = viewModel?.aboutUsBean?.title)
                }
            }
        }
        //我的粉丝
        requireView().findViewById<ImageView>(R.id.iv_fans).setOnClickListener {
            startActivity(Intent(context, FansActivity::class.java))
        }
        //提现
        requireView().findViewById<LinearLayout>(R.id.ll_withdraw).setOnClickListener {
            val withDraw = Intent(context, WithDrawActivity::class.java)
            // Passes accountprice under the "content" extra; the value is null when no user info
            // is cached.
            withDraw.putExtra("content", MyApplication.application.userInfo?.accountprice)
            startActivity(withDraw)
        }
        //任务中心
        requireView().findViewById<LinearLayout>(R.id.ll_task_center).setOnClickListener {
            startActivity(Intent(context, TaskCenterActivity::class.java))
        }
        //我的推广
        requireView().findViewById<LinearLayout>(R.id.ll_promote).setOnClickListener {
            startActivity(Intent(context, PromoteActivity::class.java))
        }
        //头像
        requireView().findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            startActivity(Intent(context, VerifyActivity::class.java))
        }
        //帮助中心
        requireView().findViewById<LinearLayout>(R.id.ll_help_center).setOnClickListener {
            startActivity(Intent(context, HelpCenterActivity::class.java))
        }
        //收益中心
        requireView().findViewById<ImageView>(R.id.iv_income).setOnClickListener {
            startActivity(Intent(context, IncomeActivity::class.java))
        }
        //兼职
        requireView().findViewById<ImageView>(R.id.iv_parttime).setOnClickListener {
            startActivity(Intent(context, PartTimeActivity::class.java))
        }
        //订单
        requireView().findViewById<ImageView>(R.id.iv_order).setOnClickListener {
            startActivity(Intent(context, OrderActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_service).setOnClickListener {
            // The chat screen opens only after storage permission is granted; on denial only a
            // toast appears. Name and avatar fall back to empty strings, and the user id goes in
            // as the customized id.
            AndPermission.with(activity).runtime().permission(Permission.Group.STORAGE)
                .onGranted {
                    val info = HashMap<String, String>()
                    info["name"] = MyApplication.application.userInfo?.nickname ?: ""
                    info["avatar"] = MyApplication.application.userInfo?.headpic ?: ""
                    val intent = MQIntentBuilder(activity!!).setClientInfo(info)
                        .setCustomizedId(MyApplication.application.userInfo?.id).build()
                    startActivity(intent)
                }
                .onDenied {
                    ToastUtil.showToast("请先允许存储权限!")
                }.start()
        }
        // ischecked "1" hides both the withdraw block and the balance row. Any other value,
        // including a null operateExtend, shows them. This is checked only once, when the view is
        // set up.
        requireView().findViewById<ConstraintLayout>(R.id.ct_withdraw).visibility =
            if ("1" == MyApplication.application.operateExtend?.ischecked) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_balance).visibility =
            if ("1" == MyApplication.application.operateExtend?.ischecked) View.GONE else View.VISIBLE
        //充值余额
        requireView().findViewById<LinearLayout>(R.id.ll_balance).setOnClickListener {
            startActivity(Intent(context, ChargeActivity::class.java))
        }
        // Fills the views from cached user info right away when logged in, so the page is not
        // blank while the fetch started in onResume is pending.
        if (MyApplication.application.userInfo != null && MyApplication.application.isLogin) {
            resetUserInfo()
        }
    }

    private fun initObserver() {
        // Uses this fragment's view as lifecycle owner, so the callback ends with the view it
        // draws on and a new view observes afresh. It also stops the pull-to-refresh spinner,
        // which is the only place that spinner is reset.
        viewModel?.userInfoData?.observe(viewLifecycleOwner) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
            // The emitted value is ignored; resetUserInfo reads the global userInfo instead.
            resetUserInfo()
        }
    }

    /**
     * Redraws everything from MyApplication.application.userInfo and does nothing when it is null,
     * so the views then keep whatever they showed before.
     */
    private fun resetUserInfo() {
        val userInfo = MyApplication.application.userInfo
        if (userInfo != null) {
            // Glide.with(this) ties the image request to this fragment's lifecycle, and circleCrop
            // makes the avatar round.
            Glide.with(this).load(MyApplication.application.userInfo?.headpic).circleCrop()
                .placeholder(R.drawable.shape_circle_avatar_holder)
                .into(requireView().findViewById(R.id.iv_avatar))
            requireView().findViewById<TextView>(R.id.tv_name).text =
                MyApplication.application.userInfo?.nickname
            //邀请码文字设置
            requireView().findViewById<TextView>(R.id.tv_code).text = getString(
                R.string.string_key137,
                MyApplication.application.userInfo?.invitecode
            )
            // Earnings fields that are missing show "0.0" instead of an empty label.
            requireView().findViewById<TextView>(R.id.tv_month_estimate).text =
                MyApplication.application.userInfo?.currentmontheffect ?: "0.0"
            requireView().findViewById<TextView>(R.id.tv_month_settlement).text =
                MyApplication.application.userInfo?.currentmonthreceiveeffect ?: "0.0"
            requireView().findViewById<TextView>(R.id.tv_pre_settlement).text =
                MyApplication.application.userInfo?.upmonthreceiveeffect ?: "0.0"
            requireView().findViewById<TextView>(R.id.tv_total).text = userInfo.integral ?: "0.0"
            //实名
            requireView().findViewById<ImageView>(R.id.iv_real)
                .setImageResource(if ("1" == userInfo.isreal) R.mipmap.icon_me_real else R.mipmap.icon_me_un_real)
            val userlevel = MyApplication.application.userInfo?.userlevel
            val partnersstatus = MyApplication.application.userInfo?.partnersstatus
            requireView().findViewById<LinearLayout>(R.id.ll_proxy).run {
                if ("1" == MyApplication.application.operateExtend?.ischecked) {
                    visibility = View.GONE
                }else{
                    // Clears any listener from an earlier call, because this method runs many
                    // times and the level may have changed since. The row starts hidden and is
                    // shown only when userlevel is non-empty.
                    setOnClickListener(null)
                    visibility = View.GONE
                    if (userlevel?.isNotEmpty() == true) {
                        visibility = View.VISIBLE
                        // Traced cases: "0" and "1" set different labels, and both open
                        // ProxyApplyActivity. "2" branches on partnersstatus. Any other non-empty
                        // level keeps the row visible, with the label tv_proxy already had and no
                        // click action.
                        when (userlevel) {
                            "0" -> {
                                requireView().findViewById<TextView>(R.id.tv_proxy).text =
                                    getString(
                                        R.string.string_key148
                                    )
                                setOnClickListener {
                                    startActivity(
                                        Intent(
                                            context,
                                            ProxyApplyActivity::class.java
                                        )
                                    )
                                }
                            }
                            "1" -> {
                                requireView().findViewById<TextView>(R.id.tv_proxy).text =
                                    getString(
                                        R.string.string_key149
                                    )
                                setOnClickListener {
                                    startActivity(
                                        Intent(
                                            context,
                                            ProxyApplyActivity::class.java
                                        )
                                    )
                                }
                            }
                            "2" -> {
                                // Level "2" with an empty or null partnersstatus hides the row.
                                if (partnersstatus?.isNotEmpty() == true) {
                                    when (partnersstatus) {
                                        "0" -> {
                                            // partnersstatus "0" is the only partner state with a
                                            // click target, PartnerActivity.
                                            requireView().findViewById<TextView>(R.id.tv_proxy).text =
                                                getString(
                                                    R.string.string_key150
                                                )
                                            setOnClickListener {
                                                startActivity(
                                                    Intent(
                                                        context,
                                                        PartnerActivity::class.java
                                                    )
                                                )
                                            }
                                        }
                                        "1" -> {
                                            // No listener is set here, so after the reset above
                                            // the row shows this label but a click does nothing.
                                            requireView().findViewById<TextView>(R.id.tv_proxy).text =
                                                getString(
                                                    R.string.string_key151
                                                )
                                        }
                                        "2" -> {
                                            val partners = userInfo.partners
                                            // The row shows the partners text itself, and hides
                                            // when that text is null or empty.
                                            visibility = if (partners?.isNotEmpty() == true) {
                                                View.VISIBLE
                                            } else {
                                                View.GONE
                                            }
                                            requireView().findViewById<TextView>(R.id.tv_proxy).text =
                                                partners
                                        }
                                    }
                                } else {
                                    visibility = View.GONE
                                }
                            }
                        }
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            // The balance is formatted into string_key147, with "0.0" when accountprice is null.
            requireView().findViewById<TextView>(R.id.tv_balance).text =
                getString(R.string.string_key147, userInfo.accountprice ?: "0.0")
            // Together with the icon chosen above, unverified users get the un-real icon set but
            // the view hidden, so only the verified icon is ever seen.
            requireView().findViewById<ImageView>(R.id.iv_real).visibility =
                if ("1" == userInfo.isreal) View.VISIBLE else View.GONE
        }
    }

    /**
     * Delivered on the main thread because the handlers touch views. A null event or an unknown
     * type matches no branch and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        when (event?.type) {
            "RegisterSuccess", "LoginSuccess" -> {
                // Redraws from the cached data first, then fetches; when the fetch result arrives,
                // the observer redraws again.
                resetUserInfo()
                viewModel?.getUserInfo()
            }
            "avatarchanged" -> {
                // Reloads only the avatar from the cached headpic, with no network fetch of user
                // info.
                Glide.with(this).load(MyApplication.application.userInfo?.headpic).circleCrop()
                    .placeholder(R.drawable.shape_circle_avatar_holder)
                    .into(requireView().findViewById(R.id.iv_avatar))
            }
            "NickNameChangedSuccess" -> {
                // Updates only the name label from the cached nickname.
                requireView().findViewById<TextView>(R.id.tv_name).text =
                    MyApplication.application.userInfo?.nickname
            }
            "PayProxySuccess" -> {
                // Fetches instead of redrawing from the cache, so the proxy row and balance show
                // server data once the observer fires.
                refreshUserInfo()
            }
        }
    }
}
