/*
 * Hosts the main screen. At start, five tab fragments are added to one container with the shop tab
 * shown, and the bottom bar switches tabs by hiding every other tab and showing the chosen one.
 * The publish and personal items need login; otherwise the login screen opens and the item stays
 * unselected. EventBus messages for logout and shop navigation return to the shop tab, and login
 * or logout drive the RongCloud connection. On creation, a JPush alias from the user id is set
 * through a Handler that retries a minute later on timeout.
 */
package com.app.duolaimi.business

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.im.RongCloudManager
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.earn.MainEarnFragment
import com.app.duolaimi.business.main.me.MainMeFragment
import com.app.duolaimi.business.main.partime.PartTimeFragment
import com.app.duolaimi.business.main.publish.PublishActivity
import com.app.duolaimi.business.main.publish.PublishFragment
import com.app.duolaimi.business.main.shop.MainHomeFragment
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    private var shopFragment: MainHomeFragment? = null //优选

    private var earnFragment: MainEarnFragment? = null//赚钱

    private val fragments by lazy {
        ArrayList<BaseFragment>()
    }

    /**
     * Last tab shown through showFragment; startup setFragment calls do not update it, so it stays
     * null until the first switch.
     */
    private var selectFragment: BaseFragment? = null

    private var meFragment: MainMeFragment? = null  //个人中心

    private var partFragment: PartTimeFragment? = null  //兼职

    private var publishFragment: PublishFragment? = null  //发布


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Registered for the activity's whole life and unregistered in onDestroy, so MessageEvent
        // posts reach onMessageReceive on the main thread.
        EventBus.getDefault().register(this)

        initView()
        // Tab fields stay null until this runs, and showFragment ignores null, so the listener set
        // in initView cannot show a tab before this point.
        initFragments()

        // 设置极光推送alias 或者 tag
        // 极光推送
        setAlias()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        jpushHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        // Matching on event?.type means a null event or an unknown type falls through every branch
        // and is ignored.
        when {
            "LogOut" == event?.type -> {
                bottom_nav.selectedItemId = R.id.main_nav_shop
                showFragment(shopFragment)
                //退出清理数据
                RongCloudManager.release()
            }
            "goshoppingtab" == event?.type -> {
                bottom_nav.selectedItemId = R.id.main_nav_shop
                showFragment(shopFragment)
            }
            "LoginSuccess" == event?.type -> {
                //连接融云聊天服务器
                RongCloudManager.loginIm()
            }
        }
    }

    private fun initView() {

        //底部导航视图
        bottom_nav.setOnNavigationItemSelectedListener {
            // 未登录跳转登录时不选中该项
            val selected = when (it.itemId) {
                R.id.main_nav_earn -> {
                    showFragment(earnFragment)
                    true
                }
                R.id.main_nav_shop -> {
                    showFragment(shopFragment)
                    true
                }
                R.id.main_nav_part -> {
                    showFragment(partFragment)
                    true
                }
                R.id.main_nav_publish -> {

                    // Publish opens PublishActivity rather than switching tabs; when logged out,
                    // the login screen opens and false leaves the item unselected.
                    if (MyApplication.application.isLogin) {
                        startActivity(Intent(this, PublishActivity::class.java))
                        true
                    } else {
                        startActivity(Intent(this, AccountLoginActivity::class.java))
                        false
                    }

                }
                R.id.main_nav_me -> {
                    if (MyApplication.application.isLogin) {
                        // User info is refreshed on every selection of this tab, before it becomes
                        // visible.
                        meFragment?.refreshUserInfo()
                        showFragment(meFragment)
                        true
                    } else {
                        startActivity(Intent(this, AccountLoginActivity::class.java))
                        false
                    }

                }
                else -> true
            }
            // The status bar is set whatever the branch returned: red only for the part-time item,
            // black for all others, including items that redirected to login.
            if (it.itemId == R.id.main_nav_part) {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.redEA3C3D))
            } else {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
            }
            // This return value tells the bar whether to mark the tapped item selected; false
            // keeps the previous item highlighted.
            selected
        }

        // A null tint list shows the menu icons in their own colours instead of the bar's tint.
        bottom_nav.itemIconTintList = null
    }


    private fun initFragments() {

        //优选
        shopFragment = MainHomeFragment()

        earnFragment = MainEarnFragment()

        meFragment = MainMeFragment()

        partFragment = PartTimeFragment()

        publishFragment = PublishFragment()


        fragments.add(shopFragment!!)
        fragments.add(earnFragment!!)
        fragments.add(meFragment!!)
        fragments.add(partFragment!!)
        fragments.add(publishFragment!!)
        // Each tab is added to fl_content once here, hidden but for the shop tab; later switching
        // only hides and shows, never adds or removes.
        setFragment(earnFragment)
        setFragment(meFragment)
        setFragment(partFragment)
        setFragment(publishFragment)
        setFragment(shopFragment, true)

    }

    private fun setFragment(fragment: Fragment?, show: Boolean = false) {
        //打开初始fragement
        fragment?.let {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fl_content, fragment)
            if (show) {
                transaction.show(fragment)
            } else {
                transaction.hide(fragment)
            }
            // Allows the commit even after the activity's state is saved, at the cost that this
            // change can be lost on restore.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Hides every other tab and shows this one in a single transaction, then records it in
     * selectFragment; a null tab does nothing.
     */
    private fun showFragment(fragment: BaseFragment?) {
        fragment?.let {
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction, fragment)
            transaction.show(fragment)
            transaction.commitAllowingStateLoss()
            selectFragment = fragment
        }
    }


    /**
     * Each tab field is compared with the target, so every non-null tab except the target is
     * hidden and the target is left as is.
     */
    private fun hideFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (shopFragment != null && shopFragment != fragment) {
            transaction.hide(shopFragment!!)
        }

        if (earnFragment != null && earnFragment != fragment) {
            transaction.hide(earnFragment!!)
        }

        if (publishFragment != null && publishFragment != fragment) {
            transaction.hide(publishFragment!!)
        }

        if (partFragment != null && partFragment != fragment) {
            transaction.hide(partFragment!!)
        }

        if (meFragment != null && meFragment != fragment) {
            transaction.hide(meFragment!!)
        }
    }


    //极光推送 alias 设置
    private val MSG_SET_ALIAS = 1001
    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on the main thread.
     */
    private val jpushHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when {
                // msg.obj carries the alias string from setAlias or resendMessage; tags are passed
                // as null.
                msg.what == MSG_SET_ALIAS -> {
                    Log.d("JPush", "Set alias in handler.")
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(
                        applicationContext,
                        (msg.obj as String),
                        null,
                        mAliasCallback
                    )
                }
                else -> Log.i("JPush", "Unhandled msg - ${msg.what}")
            }
        }
    }

    /**
     * Declared after jpushHandler but only read when a message is handled, which happens after
     * construction, so it is initialized by then.
     */
    private val mAliasCallback = object : TagAliasCallback {
        override fun gotResult(responseCode: Int, alias: String?, tags: MutableSet<String>?) {
            var logs: String? = null
            when (responseCode) {
                0 -> {
                    logs = "Set tag and alias success"
                    Log.i("JPush", logs)
                }
                // Only code 6002 is retried, by queueing the returned alias again after a
                // minute; every other non-zero code is only logged.
                6002 -> {
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s."
                    Log.i("JPush", logs)
                    resendMessage(alias)
                }
                else -> {
                    logs = "Failed with errorCode = $responseCode"
                    Log.e("JPush", logs)
                }
            }

        }
    }

    private fun setAlias() {
        // Without user info the alias falls back to "0"; for example, a user id of 42 gives alias
        // 42.
        val id = MyApplication.application.userInfo?.id ?: "0"

        // Sent through the handler rather than calling JPush directly, so the first attempt and
        // retries share one path.
        jpushHandler.sendMessage(jpushHandler.obtainMessage(MSG_SET_ALIAS, id))
    }

    private fun resendMessage(alias: String?) {
        // 1000 * 60 ms = 60,000 ms, the one-minute wait the timeout log mentions.
        jpushHandler.sendMessageDelayed(jpushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60)
    }


}
