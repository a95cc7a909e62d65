/*
 * Three-page onboarding pager of full-screen images. The enter button shows only on the last page.
 * Tapping it stores "1" as the guide flag in SPUtils, opens MainActivity and finishes, so
 * WelcomeActivity skips this screen on later launches.
 */
package com.app.duolaimi.business.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.utils.SPUtils
import com.app.duolaimi.view.BaseViewPagerAdapter2
import kotlinx.android.synthetic.main.activity_guide.*

/**
 * 引导页
 */
class GuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        // The order of the add calls fixes the page order; index 2 is the last page, which
        // onPageSelected checks.
        val views = arrayListOf<ImageView>()
        views.add(ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.mipmap.icon_guide1)
        })
        views.add(ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.mipmap.icon_guide2)
        })
        views.add(ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.mipmap.icon_guide3)
        })
        view_pager.adapter = BaseViewPagerAdapter2(views, arrayListOf())
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The literal 2 is the last index of the three views, so changing the page count
                // means changing this test.
                tv_enter.visibility = if (position == 2) View.VISIBLE else View.GONE
            }

        })
        tv_enter.setOnClickListener {
            // "1" is the exact value WelcomeActivity.onResume compares against; any other value
            // sends the user back here.
            SPUtils.setGoGuide("1")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // Set to false for this screen, as WelcomeActivity also does.
        checkClipBoard = false
    }
}
