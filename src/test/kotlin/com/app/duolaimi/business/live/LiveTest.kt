/*
 * Tests the live room hall and room creation. The titles helper reads the room titles from the
 * grid's laid-out children. The first test browses, searches, switches to the user's own rooms,
 * opens a room in the web page and checks its share dialog. The second fills the create form
 * through the date and time pickers, grants storage, answers the image pick intent and checks the
 * meeting record stored in the fixture server.
 */
package com.app.duolaimi.business.live

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.dialog.LiveShareDialog
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.Gallery
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.google.gson.JsonParser
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs: browse and search live rooms (all / mine), join one in the web page and its share dialog, create one. */
@RunWith(AppRunner::class)
class LiveTest {
    /** The room titles the grid shows, create tile excluded. */
    private fun titles(app: App): List<String> {
        val list = app.view("recycler_view") as RecyclerView
        // Only attached children are read. mapNotNull drops children without a title view, such as
        // the create tile, and the visibility filter drops hidden titles.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_live_title) }
            .filter { it.isShown }.map { it.text.toString() }
    }

    private fun hasCreateTile(app: App) = app.find("ll_create") != null

    @Test
    fun browsesSearchesAllAndMineThenJoinsARoomAndOpensItsShareImages() {
        // the seed's user 1 may create rooms and owns room 1; user 2 owns room 2
        val app = App().toMain().login().tap("main_nav_me").tap("ll_me_live")
        assertEquals(LiveHallActivity::class.java, app.top.javaClass)
        assertTrue(hasCreateTile(app))
        assertTrue(titles(app).containsAll(listOf("618好物直播", "新人带货培训")))

        app.type("et_search", "带货")
        // The search runs on the enter action, not on typing.
        app.enter("et_search")
        assertEquals(listOf("新人带货培训"), titles(app))

        // The search text is cleared first so that the mine filter alone decides the list.
        app.type("et_search", "")
        app.tap("tv_select")
        app.tap("tv_me")
        assertEquals("我的", app.text("tv_select"))
        assertTrue(titles(app).contains("618好物直播"))
        assertFalse(titles(app).contains("新人带货培训"))

        app.tap("618好物直播")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertEquals("https://meeting.tencent.com/dm/513264981", app.top.intent.getStringExtra("url"))
        assertTrue(app.screen(), app.find("618好物直播") != null)
        app.tap("分享")
        val dialog = app.dialogs().last()
        assertTrue(dialog is LiveShareDialog)
        // The share pager holds two images.
        assertEquals(2, (dialog.findViewById<ViewPager>(R.id.view_pager)).adapter!!.count)
        assertTrue(app.find("保存图片") != null && app.find("分享给好友") != null)
    }

    @Test
    fun createsARoomWithCoverTimesAndOptions() {
        val phone = Fixtures.newUser()
        // isvoice is set on the new fixture user before login, and the create tile is then tapped
        // in the hall.
        synchronized(Fixtures.store) { Fixtures.user(phone).addProperty("isvoice", "1") }
        val app = App().toMain().login(phone).tap("main_nav_me").tap("ll_me_live")
        app.tap("ll_create")
        assertEquals(LiveHallCreateActivity::class.java, app.top.javaClass)
        app.type("et_name", "周末直播").type("et_pwd", "2468")
        // incomplete: refused
        app.tap("btn_commit")
        // Only the name and password are filled at this point, so the form is refused.
        assertEquals("请填写完整基本信息!", app.lastToast())

        // Next year is used so that the chosen times lie in the future.
        val y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1
        app.tap("tv_start_date").set("$y-03-09").tap("tv_start_time").set("09:05")
        app.tap("tv_end_date").set("$y-03-09").tap("tv_end_time").set("11:30")
        // The label drops zero padding on month and day, while the stored start_time keeps it, as
        // checked further down.
        assertEquals("$y-3-9", app.text("tv_start_date"))
        assertEquals("09:05", app.text("tv_start_time"))
        // Both switches start off, so this turns on join prompts and host video.
        app.tap("switch_enter").tap("switch_video")

        // The PNG bytes go to a temp file that Gallery.add exposes as the picked image's data Uri.
        val png = Files.createTempDirectory("cover").resolve("cover.png").toFile()
        png.writeBytes(PNG)
        // storage allowed earlier by the user: the picker opens straight away
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.tap("fl_image")
        // With permissions granted, the pick intent is sent at once, and answer returns the result
        // to the activity.
        assertEquals(Intent.ACTION_PICK, app.outside.last().action)
        app.answer(Intent().setData(Gallery.add(png)))
        app.tap("btn_commit")
        assertEquals("创建成功", app.lastToast())

        val room = synchronized(Fixtures.store) {
            // The room is the last meeting owned by this user in the fixture store.
            Fixtures.store.list("meetings").map { it.asJsonObject }.last { it["user_id"].asString == Fixtures.user(phone)["id"].asString }
        }
        assertEquals("周末直播", room["subject"].asString)
        assertEquals("$y-03-09 09:05", room["start_time"].asString)
        assertEquals("$y-03-09 11:30", room["end_time"].asString)
        assertTrue(room["page_image"].asString.isNotEmpty())
        // settings is stored as a JSON string, so it is parsed before reading.
        val set = JsonParser.parseString(room["settings"].asString).asJsonObject
        // "允许成员随时进入" is the join prompt, "允许成员离开" the leave prompt
        assertTrue(set["play_ivr_on_join"].asBoolean)
        // Switches that were not tapped stay false.
        assertFalse(set["play_ivr_on_leave"].asBoolean)
        assertTrue(set["host_video"].asBoolean)
        assertFalse(set["mute_all"].asBoolean)
    }

    private companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
