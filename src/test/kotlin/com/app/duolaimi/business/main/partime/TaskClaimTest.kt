/*
 * Follows a claimer through a task: opening its detail, claiming it, filling the proof form with
 * text and picked images, cancelling the claim, resubmitting after a send-back, and reporting the
 * task. The helpers below write tasks and claims through Fixtures.post and read them back from
 * Fixtures.store under its lock as deep copies. Tests can therefore set up state without the UI
 * and assert on stored rows. detail opens the task screen by intent, pickImage answers the gallery
 * intent the app sends, and the other test files here reuse id, release and claim.
 */
package com.app.duolaimi.business.main.partime

import android.content.Intent
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.Gallery
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.google.gson.JsonObject
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Jobs: a task's detail and claiming it, submitting proof, cancelling my claim, reporting. */
@RunWith(AppRunner::class)
class TaskClaimTest {
    @Test
    fun claimThenSubmitTextAndUploadedImage() {
        val owner = Fixtures.newUser()
        val task = release(owner, "领取提交-$owner")
        val me = Fixtures.newUser()
        val app = App().toMain().login(me).detail(task)
        assertEquals("领取任务", app.text("tv_commit"))
        // release defaults to a needed count of 3, so the counter starts at 0/3 and reads 1/3
        // after this claim.
        assertEquals("0/3", app.text("tv_task_count"))

        app.tap("tv_commit")
        assertEquals("领取成功", app.lastToast())
        assertEquals("提交资料", app.text("tv_commit"))
        assertEquals("1/3", app.text("tv_task_count"))
        val claim = claimOf(task, me)
        // The stored claim's status reads 1 after claiming and 2 once the proof is sent.
        assertEquals("1", claim["status"].asString)

        app.tap("tv_commit")
        assertEquals(PartTimeCommitActivity::class.java, app.top.javaClass)
        // Committing an empty form must show the incomplete-data toast and stay on the form.
        app.tap("btn_commit")
        assertEquals("请先填写完整资料! ", app.lastToast())
        app.type("et_content", "已完成,尾号6789").pickImage("iv_upload1").pickImage("iv_upload2")
        // Picking images changes nothing in the stored claim; its status stays 1 until commit.
        assertEquals("1", claimOf(task, me)["status"].asString)
        app.tap("btn_commit")
        assertEquals("提交成功,等待审核", app.lastToast())
        assertEquals(PartTimeDetailActivity::class.java, app.top.javaClass)
        assertEquals("待审核", app.text("tv_commit"))
        assertFalse(app.view("tv_commit").isEnabled)
        val sent = claimOf(task, me)
        assertEquals("2", sent["status"].asString)
        // submit_data holds a JSON string. Its first step carries the typed text and both image
        // URLs, which point at the upload path rather than at the local files.
        val step = com.google.gson.JsonParser().parse(sent["submit_data"].asString).asJsonObject["step"].asJsonArray[0].asJsonObject
        assertEquals("已完成,尾号6789", step["textContent"].asString)
        assertEquals(2, step["images"].asJsonArray.size())
        assertTrue(step["images"].asJsonArray[0].asString.contains("/uploads/"))
    }

    @Test
    fun cancellingMyClaimCancelsOnlyIt() {
        val owner = Fixtures.newUser()
        val task = release(owner, "取消领取-$owner")
        val me = Fixtures.newUser()
        val app = App().toMain().login(me).detail(task).tap("tv_commit")
        assertEquals("取消", app.text("tv_cancel"))
        app.tap("tv_cancel")
        assertEquals("已取消", app.lastToast())
        assertEquals("已取消", app.text("tv_commit"))
        assertFalse(app.view("tv_commit").isEnabled)
        // Only the claim moves to status 4; the task's task_status stays 0.
        assertEquals("4", claimOf(task, me)["status"].asString)
        assertEquals("0", taskOf(task)["task_status"].asString)
    }

    @Test
    fun aSubmissionSentBackCanBeSubmittedAgain() {
        val owner = Fixtures.newUser()
        val task = release(owner, "退回重交-$owner")
        val me = Fixtures.newUser()
        // Claiming with proof leaves the claim awaiting audit, so the button is disabled.
        val c = claim(me, task, "做完了")
        val app = App().toMain().login(me).detail(task)
        assertEquals("待审核", app.text("tv_commit"))
        assertFalse(app.view("tv_commit").isEnabled)
        // the server sends the submission back to be done again; an audit message reloads the detail
        synchronized(Fixtures.store) { Fixtures.store.find("taskRevices", "id", c).addProperty("status", "1") }
        EventBus.getDefault().post(MessageEvent.create("TaskDataAudit"))
        app.settle()
        assertEquals("提交资料", app.text("tv_commit"))
        app.tap("tv_commit")
        assertEquals(PartTimeCommitActivity::class.java, app.top.javaClass)
    }

    @Test
    fun reportingATaskSendsTheText() {
        val owner = Fixtures.newUser()
        val task = release(owner, "举报-$owner")
        val me = Fixtures.newUser()
        val app = App().toMain().login(me).detail(task).tap("tv_report")
        assertEquals(ReportTaskActivity::class.java, app.top.javaClass)
        assertEquals("举报-$owner", app.text("tv_task_title"))
        assertEquals(Fixtures.user(owner)["nickname"].asString, app.text("tv_name"))
        assertFalse(app.view("btn_commit").isEnabled)
        app.type("et_content", "虚假任务").tap("btn_commit")
        assertEquals("举报成功", app.lastToast())
        assertEquals(PartTimeDetailActivity::class.java, app.top.javaClass)
        // The newest stored report is the one just sent.
        val report = synchronized(Fixtures.store) { Fixtures.store.list("taskReports").map { it.asJsonObject }.last() }
        assertEquals(task, report["task_id"].asString)
        assertEquals(id(me), report["user_id"].asString)
        assertEquals("虚假任务", report["report_content"].asString)
    }
}

/**
 * Looks up the user id by phone. synchronized is re-entrant, so callers that already hold the
 * store's lock can use it.
 */
internal fun id(phone: String): String = synchronized(Fixtures.store) { Fixtures.user(phone)["id"].asString }

/** Test setup: [phone] gets balance and publishes a task through the stand-in; returns its id. */
internal fun release(phone: String, title: String, type: String = "1", count: String = "3", commission: String = "1.50"): String {
    // The balance is set to 500.00, not added to, before every publish so the task can be paid
    // for.
    synchronized(Fixtures.store) { Fixtures.user(phone).addProperty("accountprice", "500.00") }
    val r = Fixtures.post("/DM_TaskCenter/ReleaseTask", "User_ID" to id(phone), "Task_Title" to title, "Task_Type" to type,
        "NeedCount" to count, "SingleCommission" to commission, "Task_Time_Limit" to "24", "Task_Description" to "说明 $title",
        "Task_Operate" to """{"step":[{"textContent":"按说明完成","images":[]}]}""")
    // Fails setup with the whole response unless the server returned code 100.
    check(r["code"].asString == "100") { r.toString() }
    // Titles carry the phone number, so each is unique to one test; last picks the newest task
    // with this title.
    return synchronized(Fixtures.store) { Fixtures.store.list("tasks").map { it.asJsonObject }.last { it["task_title"].asString == title }["id"].asString }
}

/** Test setup: [phone] claims the task (and submits [proof] when given); returns the claim id. */
internal fun claim(phone: String, task: String, proof: String? = null): String {
    // The claim response is not read; claimOf throws NoSuchElementException if no claim was
    // stored.
    Fixtures.post("/DM_TaskCenter/ReviceTask", "User_ID" to id(phone), "Task_ID" to task)
    val c = claimOf(task, phone)["id"].asString
    // The proof becomes the text of a single step with one fixed image URL.
    if (proof != null) Fixtures.post("/DM_TaskCenter/SubmitMeans", "id" to c,
        "Submit_Data" to """{"step":[{"textContent":"$proof","images":["http://img.test/p.png"]}]}""")
    return c
}

/**
 * deepCopy gives a snapshot that later store changes do not touch and that can be read outside the
 * lock.
 */
internal fun taskOf(id: String): JsonObject = synchronized(Fixtures.store) { Fixtures.store.find("tasks", "id", id).deepCopy() }

internal fun claimOf(task: String, phone: String): JsonObject = synchronized(Fixtures.store) {
    // last picks the most recent claim by this user on this task.
    Fixtures.store.list("taskRevices").map { it.asJsonObject }.last { it["task_id"].asString == task && it["user_id"].asString == id(phone) }.deepCopy()
}

/** Opens a task's detail the way the app's routeToPartTimeDetail does. */
internal fun App.detail(task: String): App =
    start(Intent(RuntimeEnvironment.getApplication(), PartTimeDetailActivity::class.java).putExtra("TaskId", task))

/** The user taps the upload slot [slot] and picks a small image in the gallery the app opens. */
internal fun App.pickImage(slot: String): App {
    view(slot).findViewById<android.view.View>(com.app.duolaimi.R.id.ll_empty).performClick()
    settle()
    // Fails with the current screen unless the last intent the app sent out is a gallery pick.
    check(outside.lastOrNull()?.action == Intent.ACTION_PICK) { "no picker: ${screen()}" }
    // A short byte array in a temp file serves as the picked image. Gallery.add supplies the Uri
    // that is returned as the pick result.
    val image = File.createTempFile("proof", ".png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3)) }
    return answer(Intent().setData(Gallery.add(image)))
}
