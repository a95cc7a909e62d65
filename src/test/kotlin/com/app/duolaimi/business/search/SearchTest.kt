package com.app.duolaimi.business.search

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.main.shop.all
import com.app.duolaimi.business.main.shop.tapIn
import com.app.duolaimi.business.main.shop.text
import com.app.duolaimi.business.main.shop.texts
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.toMain
import com.lzy.okgo.OkGo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: the search page (suggestions while typing, hot words, history kept and cleared; an empty keyword sends nothing). */
@RunWith(AppRunner::class)
class SearchTest {
    @Test
    fun typingSuggestsHotWordsAndHistorySearchAndTheHistoryIsKeptThenCleared() {
        val app = App().toMain().tap("ll_search")
        assertEquals(SearchActivity::class.java, app.top.javaClass)
        // hot words from the stand-in; no history yet
        assertTrue(app.top.window.decorView.texts().containsAll(listOf("连衣裙", "耳机", "零食", "T恤")))
        assertTrue(app.find("iv_garbage") == null)
        val sent = watch()
        // an emptied keyword asks nothing; a blank one searches nothing
        app.type("et_search", "耳")
        assertEquals(1, sent.count { it == "/DM_Good/SearchSuggestion" })
        app.type("et_search", "")
        assertEquals(1, sent.count { it == "/DM_Good/SearchSuggestion" })
        app.type("et_search", "   ")
        app.enter("et_search")
        assertEquals(SearchActivity::class.java, app.top.javaClass)
        // suggestions while typing: the hot word and the goods titles that hold the keyword
        app.type("et_search", "耳机")
        assertEquals(listOf("耳机", "蓝牙耳机 主动降噪 长续航", "京东自营 无线蓝牙耳机 半入耳", "有线耳机 Type-C 入耳式"), suggestions(app))
        app.tapIn(keys(app).text("有线耳机 Type-C 入耳式"))
        assertEquals(SearchResultActivity::class.java, app.top.javaClass)
        assertEquals("有线耳机 Type-C 入耳式", app.top.intent.getStringExtra("keyword"))
        app.back()
        // a hot word searches too; Enter opens the results once
        app.tapIn(app.top.window.decorView.all(TextView::class.java).first { it.text == "连衣裙" && app.idName(it) == "tv_label" })
        assertEquals("连衣裙", app.top.intent.getStringExtra("keyword"))
        app.back().type("et_search", "零食")
        app.enter("et_search")
        assertEquals("零食", app.top.intent.getStringExtra("keyword"))
        app.back()
        assertEquals(SearchActivity::class.java, app.top.javaClass)
        // the history is kept for the next search page, and cleared by the bin
        app.back()
        assertEquals(MainActivity::class.java, app.top.javaClass)
        app.tap("ll_search")
        assertEquals(listOf("有线耳机 Type-C 入耳式", "连衣裙", "零食"), history(app))
        app.tap("iv_garbage")
        assertEquals(emptyList<String>(), history(app))
        app.back().tap("ll_search")
        assertEquals(emptyList<String>(), history(app))
    }
}

/** Paths the app posts to from now on. */
internal fun watch(): MutableList<String> {
    val sent = java.util.Collections.synchronizedList(ArrayList<String>())
    val client = OkGo.getInstance().okHttpClient
    OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor { ch -> sent.add(ch.request().url().encodedPath()); ch.proceed(ch.request()) }.build())
    return sent
}

/** The suggestion list (shown over the page while the keyboard is up), laid out. */
private fun keys(app: App): RecyclerView = app.top.findViewById<RecyclerView>(R.id.recycler_key).apply {
    val exact = View.MeasureSpec.EXACTLY
    measure(View.MeasureSpec.makeMeasureSpec(1080, exact), View.MeasureSpec.makeMeasureSpec(3000, exact)); layout(0, 0, 1080, 3000)
}

private fun suggestions(app: App): List<String> = keys(app).all(TextView::class.java).filter { app.idName(it) == "tv_content" }.map { it.text.toString() }

/** The history labels of the first (Taobao) page. */
private fun history(app: App): List<String> {
    val page = (app.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first().requireView()
    val bin = page.all(View::class.java).firstOrNull { app.idName(it) == "iv_garbage" } ?: return emptyList()
    var section = bin.parent as View
    while (section.findViewById<View>(R.id.rv_history) == null) section = section.parent as View
    return section.findViewById<RecyclerView>(R.id.rv_history).all(TextView::class.java).map { it.text.toString() }
}
