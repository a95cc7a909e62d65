/*
 * Hosts two income tabs, shopping and part-time, in a ViewPager and fills both from one income
 * report request. onCreate creates the fragments, keeps references to them in fields, wires the
 * pager and tab layout, then posts the request. The success callback hands the same response data
 * to each kept fragment.
 */
package com.app.duolaimi.business.main.me.income

import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.IncomeBean
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response

class IncomeActivity : BaseActivity() {
    /**
     * Held so the network callback can reach the same fragment instances that were given to the
     * pager adapter.
     */
    private var shopIncomeFragment: ShopIncomeFragment? = null
    private var partTimeIncomeFragment: PartTimeIncomeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income)
        StatusBarUtil.setTranslucentForImageView(this, findViewById<ConstraintLayout>(R.id.ct_header))

        findViewById<ImageView>(R.id.iv_finish).setOnClickListener {
            finish()
        }
        // Titles pair with fragments by position: index 0 is the shopping tab and index 1 the
        // part-time tab.
        val titles = arrayListOf("购物收益","兼职收益")
        val fragments = arrayListOf<Fragment>()
        shopIncomeFragment = ShopIncomeFragment()
        partTimeIncomeFragment = PartTimeIncomeFragment()
        fragments.add(shopIncomeFragment!!)
        fragments.add(partTimeIncomeFragment!!)
        val fragmentPagAdapter = BaseViewPagerAdapter(supportFragmentManager, fragments, titles)
        findViewById<ViewPager>(R.id.view_pager).adapter = fragmentPagAdapter
        findViewById<CustomTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
        getIncomeReport()
    }

    private fun getIncomeReport() {
        val map = hashMapOf<String, String>()
        // Sends an empty User_ID when no user info is held.
        map["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post("/DM_UserCenter/GetIncomeReport", map, object : JsonCallback<BaseBean<IncomeBean>>() {
            override fun onSuccess(t: BaseBean<IncomeBean>?) {
                super.onSuccess(t)
                // Both fragments receive the same data, which may be null; each fragment ignores a
                // null value.
                shopIncomeFragment?.updateIncome(t?.data)
                partTimeIncomeFragment?.updateIncome(t?.data)
            }

            override fun onError(response: Response<BaseBean<IncomeBean>>?) {
                super.onError(response)
            }
        })
    }
}
