/*
 * Covers the publish form. A funded user fills in the title, count, commission, type, time limit
 * and steps, then publishes or saves a template, and the tests read the stored tasks and templates
 * back. funded, rows, publishForm and fill keep each test short: rows filters a store list by the
 * user's id and deep-copies it, and fill can add one text step. The tests check validation, type
 * and time choice, filling the form from a template with its step images, and updating a template
 * against stored fields and balances.
 */
package com.app.duolaimi.business.main.publish

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.main.partime.id
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Jobs: publishing a task, filling the form from a saved template, saving the form as a template. */
@RunWith(AppRunner::class)
class PublishTaskTest {
    /**
     * Each test gets a new user whose balance is set to 100.00 so publishing can be charged.
     */
    private fun funded(): String = Fixtures.newUser().also { p ->
        synchronized(Fixtures.store) { Fixtures.user(p).addProperty("accountprice", "100.00") }
    }

    private fun rows(list: String, phone: String): List<JsonObject> = synchronized(Fixtures.store) {
        // Filtering by the user's id keeps out rows of other users. Copies are returned so the
        // asserts run outside the lock.
        Fixtures.store.list(list).map { it.asJsonObject }.filter { it["user_id"].asString == id(phone) }.map { it.deepCopy() }
    }

    /**
     * Opens the form by intent, skipping the bottom bar used in the first test.
     */
    private fun App.publishForm(): App =
        start(Intent(RuntimeEnvironment.getApplication(), PublishActivity::class.java))

    private fun App.fill(title: String, count: String, commission: String, step: String?): App {
        type("et_title", title).type("et_count", count).type("et_commission", commission)
        // A step needs an added text area first; with null no step is added.
        if (step != null) tap("tv_add_text").type("et_content", step)
        return this
    }

    @Test
    fun publishingFromTheBottomBarStoresTheTask() {
        val phone = funded()
        val app = App().toMain().login(phone).tap("main_nav_publish")
        assertEquals(PublishActivity::class.java, app.top.javaClass)
        app.fill("发布-$phone", "5", "2", "下载后截图").tap("关注点赞").tap("48h")
        // a text answer for the submission, typed and then closed again, is not sent
        val answer = app.tap("tv_commit_text").top.findViewById<View>(R.id.task_content_item)
        answer.findViewById<EditText>(R.id.et_content).setText("丢弃的答案")
        answer.findViewById<View>(R.id.iv_close_text).performClick()
        app.tap("tv_accept")
        assertEquals("发布成功", app.lastToast())
        assertEquals(MainActivity::class.java, app.top.javaClass)
        val task = rows("tasks", phone).single()
        assertEquals("发布-$phone", task["task_title"].asString)
        // Tapping that type stores task_type 2, and the 48h option stores a limit of 48.
        assertEquals("2", task["task_type"].asString)
        assertEquals("48", task["task_time_limit"].asString)
        assertEquals("5", task["needcount"].asString)
        // The commission typed as 2 is stored with two decimals.
        assertEquals("2.00", task["singlecommission"].asString)
        assertEquals("下载后截图", task["task_description"].asString)
        val steps = JsonParser().parse(task["task_operate"].asString).asJsonObject["step"].asJsonArray
        assertEquals("下载后截图", steps[0].asJsonObject["textContent"].asString)
        assertFalse(task["submit_data"].asString.contains("丢弃的答案"))
        // Paying 5 × 2.00 = 10.00 from 100.00 leaves 90.00.
        assertEquals("90.00", Fixtures.user(phone)["accountprice"].asString)
    }

    @Test
    fun everyRequiredFieldIsCheckedBeforePublishingAndATypedTimeWins() {
        val phone = funded()
        val app = App().toMain().login(phone).publishForm()
        app.tap("tv_accept")
        // With nothing filled in, the form refuses and shows the incomplete toast.
        assertEquals("任务信息不完整或填写错误 !", app.lastToast())
        // all but the step text: a step counts only with text
        app.fill("必填-$phone", "3", "1", null).tap("tv_add_text").tap("tv_accept")
        assertEquals("任务信息不完整或填写错误 !", app.lastToast())
        // The step is now filled but the title is cleared. The next attempts each break only the
        // count (0) or the commission (empty), and each is refused.
        app.type("et_content", "步骤").type("et_title", "").tap("tv_accept")
        assertEquals("任务信息不完整或填写错误 !", app.lastToast())
        app.type("et_title", "必填-$phone").type("et_count", "0").tap("tv_accept")
        assertEquals("任务信息不完整或填写错误 !", app.lastToast())
        app.type("et_count", "3").type("et_commission", "").tap("tv_accept")
        assertEquals("任务信息不完整或填写错误 !", app.lastToast())
        // No refused attempt stores a task, and the form stays open.
        assertTrue(rows("tasks", phone).isEmpty())
        assertEquals(PublishActivity::class.java, app.top.javaClass)

        // A typed time of 6 is stored instead of a chosen option, and with no type tapped
        // task_type is 1.
        app.type("et_commission", "1").type("et_time", "6").tap("tv_accept")
        assertEquals("发布成功", app.lastToast())
        val task = rows("tasks", phone).single()
        assertEquals("6", task["task_time_limit"].asString)
        assertEquals("1", task["task_type"].asString)
    }

    @Test
    fun theFormIsSavedAsANewTemplate() {
        val phone = funded()
        val app = App().toMain().login(phone).publishForm()
        app.fill("模板-$phone", "8", "0.5", "关注并截图").tap("问卷调查").tap("24h").tap("tv_right")
        assertEquals("保存成功!", app.lastToast())
        assertEquals(PublishActivity::class.java, app.top.javaClass)
        val t = rows("taskTemplates", phone).single()
        assertEquals("模板-$phone", t["task_title"].asString)
        // The type tapped here is stored as 3, and 0.5 is stored as 0.50.
        assertEquals("3", t["task_type"].asString)
        assertEquals("8", t["needcount"].asString)
        assertEquals("0.50", t["singlecommission"].asString)
        assertEquals("24", t["task_time_limit"].asString)
        assertTrue(t["task_operate"].asString.contains("关注并截图"))
        // Saving a template publishes nothing.
        assertTrue(rows("tasks", phone).isEmpty())
    }

    @Test
    fun aSavedTemplateFillsTheFormAndIsUpdatedThenPublished() {
        val phone = funded()
        // The seeded template has two steps, the first with an image URL, so both filled steps and
        // the image slot can be checked.
        Fixtures.post("/DM_TaskCenter/CreateTaskTemplate", "User_ID" to id(phone), "Task_Title" to "旧模板-$phone", "Task_Type" to "3",
            "NeedCount" to "4", "SingleCommission" to "1.25", "Task_Time_Limit" to "30", "Task_Description" to "填问卷",
            "Task_Operate" to """{"step":[{"textContent":"填问卷","images":["http://img.test/s1.png"]},{"textContent":"截图","images":[]}]}""")
        val app = App().toMain().login(phone).publishForm().tap("tv_select_mode")
        assertEquals(TemplateSelectActivity::class.java, app.top.javaClass)
        assertTrue(app.find("旧模板-$phone") != null)
        // The accept button stays disabled until a template is chosen.
        assertFalse(app.view("tv_accept").isEnabled)
        app.tap("iv_select").tap("tv_accept")
        assertEquals(PublishActivity::class.java, app.top.javaClass)
        assertEquals("旧模板-$phone", app.text("et_title"))
        assertEquals("4", app.text("et_count"))
        assertEquals("1.25", app.text("et_commission"))
        assertEquals("30", app.text("et_time"))
        // The template's type button is enabled after filling, and another type button is not.
        assertTrue((app.view("问卷调查") as TextView).isEnabled)
        assertFalse((app.view("下载注册") as TextView).isEnabled)
        assertEquals("填问卷", app.text("et_content"))
        assertTrue(app.find("步骤二") != null)
        // the template's step image is shown in its slot
        val slot = app.top.findViewById<View>(R.id.task_item_default).findViewById<View>(R.id.iv_upload1)
        // The first step's image slot shows the image and hides its empty placeholder.
        assertEquals(View.VISIBLE, slot.findViewById<View>(R.id.iv_image).visibility)
        assertEquals(View.GONE, slot.findViewById<View>(R.id.ll_empty).visibility)

        // saving now updates that template
        app.type("et_title", "新模板-$phone").tap("tv_right")
        assertEquals("保存成功!", app.lastToast())
        // single fails if saving created a second template, so this proves that the chosen one was
        // updated.
        val t = rows("taskTemplates", phone).single()
        assertEquals("新模板-$phone", t["task_title"].asString)
        assertEquals("1.25", t["singlecommission"].asString)
        assertEquals("30", t["task_time_limit"].asString)

        app.tap("tv_accept")
        assertEquals("发布成功", app.lastToast())
        val task = rows("tasks", phone).single()
        assertEquals("新模板-$phone", task["task_title"].asString)
        assertEquals("3", task["task_type"].asString)
        assertEquals("30", task["task_time_limit"].asString)
        val steps = JsonParser().parse(task["task_operate"].asString).asJsonObject["step"].asJsonArray
        // Both template steps and the first step's image URL carry over into the published task.
        assertEquals(2, steps.size())
        assertEquals("截图", steps[1].asJsonObject["textContent"].asString)
        assertEquals("http://img.test/s1.png", steps[0].asJsonObject["images"].asJsonArray[0].asString)
    }
}
