/*
 * Context extensions that open the app's screens by building intents with string extras. The
 * part-time detail and exchange routes require a stored userInfo and open the login screen without
 * one. The goods detail route animates from a view when given one, and the web route sends empty
 * strings for missing text.
 */
package com.app.duolaimi.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.detail.GoodsDetailActivity
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.partime.PartTimeDetailActivity
import com.app.duolaimi.business.sign.ExchangeActivity
import com.app.duolaimi.business.web.WebActivity

fun Context.routeToPartTimeDetail(taskId: String?) {
    // apply returns userInfo itself, so the run block after ?: executes only when userInfo is
    // null; a null or empty id does nothing.
    MyApplication.application.userInfo?.apply {
        taskId?.apply {
            if (isNotEmpty()) {
                Intent(this@routeToPartTimeDetail, PartTimeDetailActivity::class.java).apply {
                    putExtra("TaskId", taskId)
                    startActivity(this)
                }
            }
        }
    } ?: run {
        Intent(this@routeToPartTimeDetail, AccountLoginActivity::class.java).also {
            startActivity(it)
        }
    }
}

fun Context.routeToGoodsDetail(url: String? = null, transitionView: View? = null, transitionUrl: String? = null, skuId: String? = null, cacheKey: String? = null) {
    // The animated path needs both a view and a non-empty image address; otherwise the same extras
    // go through a plain start.
    if (transitionView != null && transitionUrl != null && transitionUrl.isNotEmpty()) {
        Intent(this, GoodsDetailActivity::class.java).let {
            it.putExtra("url", url)
            it.putExtra("SkuId", skuId)
            it.putExtra("cacheKey", cacheKey)
            startImageTransitionActivity(this, it, transitionView, transitionUrl)
        }
    } else {
        Intent(this, GoodsDetailActivity::class.java).let {
            it.putExtra("url", url)
            it.putExtra("SkuId", skuId)
            it.putExtra("cacheKey", cacheKey)
            startActivity(it)
        }
    }
}

fun Context.routeToH5(url: String? = null, htmlContent: String? = null, title: String? = null, webShare: Boolean = false, joinImage: String? = null) {
    Intent(this, WebActivity::class.java).apply {
        // Only join_image may arrive as null; url, HTML and title fall back to empty strings.
        putExtra("url", url ?: "")
        putExtra("html_string", htmlContent ?: "")
        putExtra("title", title ?: "")
        putExtra("web_share", webShare)
        putExtra("join_image", joinImage)
        startActivity(this)
    }

}

/**
 * 跳转到兑换界面
 * @param goodsId 商品id
 */
fun Context.routeToExchangeActivity(goodsId: String? = null) {
    MyApplication.application.userInfo?.apply {
        goodsId?.apply {
            if (isNotEmpty()) {
                Intent(this@routeToExchangeActivity, ExchangeActivity::class.java).apply {
                    putExtra("goodsId", goodsId)
                    startActivity(this)
                }
            }
        }
    } ?: run {
        Intent(this@routeToExchangeActivity, AccountLoginActivity::class.java).also {
            startActivity(it)
        }
    }
}


/**
 * 带动画的页面跳转
 */
fun startImageTransitionActivity(context: Context, intent: Intent, v: View, imagUrl: String) {
    // On API 21 and above the image address is added as an extra and the view is made visible
    // again 300 ms later by a Handler on the calling thread's looper.
    if (Build.VERSION.SDK_INT >= 21) {
        intent.putExtra("transitioin_img_url", imagUrl)
        startDefaultTransitionActivity(context, intent, v)
        Handler().postDelayed({ v.visibility = View.VISIBLE }, 300)
    } else {
        context.startActivity(intent)
    }
}

@RequiresApi(api = 21)
fun startDefaultTransitionActivity(context: Context, intent: Intent, v: View) {
    // The screen scales up from a zero-size rectangle at the view's centre, e.g. a 200x100 view
    // starts at offset (100, 50).
    val options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.width / 2, v.height / 2, 0, 0)
    ActivityCompat.startActivity(context, intent, options.toBundle())
}
