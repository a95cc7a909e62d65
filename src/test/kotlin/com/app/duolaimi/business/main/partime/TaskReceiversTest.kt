/*
 * Covers the publisher's side of a task: the claimers screen with each claim's status, cancelling
 * the task from a claim row or from the detail, and auditing a submission and viewing it
 * afterwards. Setup uses release and claim from the claim tests, and the asserts read stored
 * tasks, claims and balances. row finds a claimer's list row by nickname. One test opens the
 * claimers screen and destroys it before its requests are answered.
 */
package com.app.duolaimi.business.main.partime

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.partime.receive.PartTimeReceiveActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs: who claimed my task, cancelling the task from a claim row, cancelling my task, auditing and viewing a submission. */
@RunWith(AppRunner::class)
class TaskReceiversTest {
    @Test
    fun claimersByStatusAndARowCancelCancelsThePublishedTask() {
        val owner = Fixtures.newUser()
        val task = release(owner, "领取人-$owner")
        val b = Fixtures.newUser()
        val c = Fixtures.newUser()
        claim(b, task)
        claim(c, task, "做完了")
        // The owner sees the view-claimers and cancel-publish buttons instead of the claim
        // actions.
        val app = App().toMain().login(owner).detail(task)
        assertEquals("查看领取人", app.text("tv_commit"))
        assertEquals("取消发布", app.text("tv_cancel"))
        app.tap("tv_commit")
        assertEquals(PartTimeReceiveActivity::class.java, app.top.javaClass)
        // One claimer has only claimed and the other has submitted proof, so their rows show
        // different statuses.
        assertEquals("未提交", app.row(nick(b)).findViewById<android.widget.TextView>(R.id.tv_status).text.toString())
        assertEquals("待审核", app.row(nick(c)).findViewById<android.widget.TextView>(R.id.tv_status).text.toString())

        // the row's cancel withdraws the whole published task (by the row's task id), so every open claim ends
        app.row(nick(b)).findViewById<View>(R.id.ll_left_button).performClick()
        app.settle()
        // The refund is the needed count times the commission, 3 × 1.50 = 4.50, even with two
        // claims open.
        assertEquals("任务已取消,退回¥4.50", app.lastToast())
        // The task's task_status becomes 2 and both claims move to 4.
        assertEquals("2", taskOf(task)["task_status"].asString)
        assertEquals("4", claimOf(task, b)["status"].asString)
        assertEquals("4", claimOf(task, c)["status"].asString)
        assertEquals("已取消", app.row(nick(b)).findViewById<android.widget.TextView>(R.id.tv_status).text.toString())
    }

    @Test
    fun leavingTheClaimersBeforeTheyComeDropsTheAnswers() {
        val owner = Fixtures.newUser()
        val task = release(owner, "领取人离开-$owner")
        App().toMain().login(owner)
        // the claimers screen is opened and left at once; its five lists answer after
        synchronized(Fixtures.store) {
            // Building, idling and destroying the activity inside the store's lock sends the
            // screen's requests while none can be answered. settle afterwards delivers them to the
            // destroyed screen, and the test passes if nothing throws.
            Robolectric.buildActivity(PartTimeReceiveActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PartTimeReceiveActivity::class.java).putExtra("TaskId", task))
                .setup().also { shadowOf(Looper.getMainLooper()).idle() }.pause().stop().destroy()
        }
        App().settle()
    }

    @Test
    fun cancellingMyTaskEndsItAndItsOpenClaims() {
        val owner = Fixtures.newUser()
        // A count of 4 and a commission of 2.00 make the refund 4 × 2.00 = 8.00.
        val task = release(owner, "撤回-$owner", count = "4", commission = "2.00")
        val b = Fixtures.newUser()
        claim(b, task)
        val app = App().toMain().login(owner).detail(task).tap("tv_cancel")
        assertEquals("任务已取消,退回¥8.00", app.lastToast())
        assertTrue(app.top !is PartTimeDetailActivity)
        assertEquals("2", taskOf(task)["task_status"].asString)
        assertEquals("4", claimOf(task, b)["status"].asString)
        // release set the balance to 500.00 before 8.00 was paid, so the refund brings it back
        // exactly.
        assertEquals("500.00", Fixtures.user(owner)["accountprice"].asString)
    }

    @Test
    fun auditingPassesTheSubmissionThenItsDataIsOnlyShown() {
        val owner = Fixtures.newUser()
        val task = release(owner, "审核-$owner", commission = "2.00")
        val c = Fixtures.newUser()
        claim(c, task, "截图已传")
        val app = App().toMain().login(owner).detail(task).tap("tv_commit")
        // The left button of a submitted claim opens the audit screen with that claim's proof.
        app.row(nick(c)).findViewById<View>(R.id.ll_left_button).performClick()
        app.settle()
        assertEquals(PartTimeAuditActivity::class.java, app.top.javaClass)
        assertEquals("截图已传", app.text("tv_content"))
        app.tap("btn_commit")
        assertEquals("审核通过", app.lastToast())
        assertEquals(PartTimeReceiveActivity::class.java, app.top.javaClass)
        // Passing moves the claim to status 3 and credits the claimer, whose balance then reads
        // 1.60.
        assertEquals("3", claimOf(task, c)["status"].asString)
        assertEquals("1.60", Fixtures.user(c)["accountprice"].asString)

        val row = app.row(nick(c))
        // After the audit the same button is labelled as a view action and opens the submission
        // without a commit button.
        assertEquals("查看资料", row.findViewById<android.widget.TextView>(R.id.tv_left_name).text.toString())
        row.findViewById<View>(R.id.ll_left_button).performClick()
        app.settle()
        assertEquals(PartTimeAuditActivity::class.java, app.top.javaClass)
        assertEquals("截图已传", app.text("tv_content"))
        assertTrue(app.find("btn_commit") == null)
    }
}

/**
 * Reads the user's nickname under the store's lock.
 */
internal fun nick(phone: String): String = synchronized(Fixtures.store) { Fixtures.user(phone)["nickname"].asString }

/** The shown list row (of the first list on screen) whose name is [name]. */
internal fun App.row(name: String): View {
    var v: View = view(name)
    // Climbs the parents until it reaches the direct child of a RecyclerView. The cast fails if
    // the climb passes the top of the view tree.
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}
