/*
 * Pages through a list of image URLs in a full-width dialog and lets the user save or share the
 * image currently shown. One CENTER_CROP ImageView is built per URL and loaded with Glide, and
 * these views feed a ViewPager. A page listener keeps imageUrl pointing at the selected image, so
 * the save and share buttons act on it.
 */
package com.app.duolaimi.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.utils.AppUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.view.BaseViewPagerAdapter2
import com.app.duolaimi.view.TabIndicators
import com.bumptech.glide.Glide

class LiveShareDialog(context: Context, images: List<String>?) : Dialog(context, R.style.Theme_CustomDialog) {


    /**
     * Mirrors the selected pager page, and starts at index 0 because the pager opens on its first
     * page.
     */
    private var imageUrl: String? = null

    init {
        setContentView(R.layout.layout_dialog_live_share)
        window?.attributes?.also { attributes ->
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = attributes
        }
        setCanceledOnTouchOutside(true)
        val views = mutableListOf<ImageView>()
        // With a null or empty list no pages are created and the indicator gets zero items. Save
        // and share then receive whatever getSafeItem returned for index 0.
        if (!images.isNullOrEmpty()) {
            images.forEach {
                ImageView(context).apply {
                    this.scaleType = ImageView.ScaleType.CENTER_CROP
                    Glide.with(this).load(it).into(this)
                    views.add(this)
                }
            }
        }
        imageUrl = images.getSafeItem(0)
        findViewById<ViewPager>(R.id.view_pager).adapter = BaseViewPagerAdapter2(views, mutableListOf())
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                imageUrl = images.getSafeItem(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        findViewById<TabIndicators>(R.id.indicator).also {
            it.isCycle = false
            it.itemCount = images?.size ?: 0
            it.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
            // A single image needs no indicator, so it is shown only for two or more images.
            it.visibility = if(images?.size?:0 > 1) View.VISIBLE else View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_save).setOnClickListener {
            AppUtil.saveImage(context, imageUrl)
        }

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            AppUtil.shareImgToWx(context, imageUrl)
        }

    }

}
