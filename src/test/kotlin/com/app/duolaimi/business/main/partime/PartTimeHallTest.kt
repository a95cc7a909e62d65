package com.app.duolaimi.business.main.partime

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs: the task hall (type grid, sort tabs, keyword filter) and the tasks of one type. */
@RunWith(AppRunner::class)
class PartTimeHallTest {
    private fun App.hall(): List<String> {
        val fragment = (top as FragmentActivity).supportFragmentManager.fragments.first { it is PartTimeFragment }
        return ViewModelProvider(fragment).get(PartTimeViewModel::class.java).taskList.map { it.task_title!! }
    }

    @Test
    fun hallShowsTypesSortsFiltersAndAsksForLoginOnATask() {
        val app = App().toMain().tap("main_nav_part")
        for (type in listOf("下载注册", "关注点赞", "问卷调查")) assertTrue(app.screen(), app.find(type) != null)
        // 综合: by weight first
        assertEquals("下载APP注册账号", app.hall().first())
        // 高价: the highest commission first (the seeded 5.00 task)
        app.tap("高价")
        assertEquals("填写消费习惯问卷", app.hall().first())
        assertTrue(app.find("填写消费习惯问卷") != null)
        // the filter matches title or description of what is loaded
        app.type("et_filter", "公众号")
        assertEquals(listOf("关注公众号并点赞文章"), app.hall())
        assertTrue(app.find("关注公众号并点赞文章") != null)
        app.type("et_filter", "")
        assertTrue(app.hall().size >= 3)
        // logged out, a task asks for login
        app.tap("填写消费习惯问卷")
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aTypeListsOnlyItsTasksAndKeepsThemWhenNoMorePage() {
        val type = "x" + System.nanoTime()
        synchronized(Fixtures.store) {
            Fixtures.store.list("taskTypes").add(JsonObject().apply {
                addProperty("id", type); addProperty("name", "类型$type"); addProperty("status", "1"); addProperty("image", "")
            })
        }
        val owner = Fixtures.newUser()
        repeat(20) { release(owner, "分类任务$it-$owner", type = type) }
        val app = App().toMain().tap("main_nav_part").tap("类型$type")
        assertEquals(PartTimeListActivity::class.java, app.top.javaClass)
        assertTrue(app.find("分类任务") != null)
        assertEquals(20, app.contentRows())
        assertTrue(app.find("loading_view") == null)
        // a full page: the next one is asked for, it is empty, and the 20 shown stay
        app.scroll("recycler_view")
        assertEquals(20, app.contentRows())
        assertTrue(app.find("loading_view") == null)
    }
}

/** How many rows of content (view type 0: no header or loader) the list [key] holds. */
internal fun App.contentRows(key: String = "recycler_view"): Int =
    (view(key) as androidx.recyclerview.widget.RecyclerView).adapter!!.let { a -> (0 until a.itemCount).count { a.getItemViewType(it) == 0 } }
