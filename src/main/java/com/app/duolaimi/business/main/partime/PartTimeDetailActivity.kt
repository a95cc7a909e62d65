/*
 * Shows the detail of one part-time task in a list and drives a bottom action bar whose buttons
 * depend on who is viewing and on their acceptance record. onCreate passes the TaskId extra to the
 * view model, gives the adapter that same view model, then observes its detail LiveData, and each
 * new value redraws the list and reruns checkButtonStatus. EventBus messages about task submit,
 * audit or cancel-publish trigger a refetch. Registration in onCreate is paired with
 * unregistration in onDestroy, so the subscriber lives only as long as the activity.
 */
package com.app.duolaimi.business.main.partime

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.partime.adapter_detail.PartTimeDetailAdapter
import com.app.duolaimi.business.main.partime.receive.PartTimeReceiveActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PartTimeDetailActivity : BaseActivity() {

    /**
     * Assigned once in onCreate, and every later use goes through safe calls.
     */
    private var viewModel: PartTimeDetailViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_time_detail)
        EventBus.getDefault().register(this)

        viewModel = ViewModelProvider(this).get(PartTimeDetailViewModel::class.java)
        // If the TaskId extra is missing, getStringExtra returns null, and the report click below
        // then does nothing.
        viewModel?.taskId = intent.getStringExtra("TaskId")

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter reads its rows from the view model itself, so a refresh is a
        // notifyDataSetChanged call rather than a new list being handed over.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = PartTimeDetailAdapter(this, viewModel)

        findViewById<ImageView>(R.id.iv_finish).setOnClickListener {
            this@PartTimeDetailActivity.finish()
        }

        // Starts hidden. checkButtonStatus sets its real visibility once the detail has loaded.
        findViewById<TextView>(R.id.tv_report).visibility = View.GONE
        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            // A logged-out user is sent to login instead. A logged-in user with a null or empty
            // task id gets no reaction. The name and title come from the detail value current at
            // tap time.
            if (MyApplication.application.userInfo != null) {
                if (viewModel?.taskId?.isNotEmpty() == true) {
                    startActivity(
                        Intent(this@PartTimeDetailActivity, ReportTaskActivity::class.java).putExtra(
                            "TaskId",
                            viewModel?.taskId
                        ).putExtra("name", viewModel?.partTimeDetail?.value?.taskInfo?.nickname).putExtra(
                            "title",
                            viewModel?.partTimeDetail?.value?.taskInfo?.task_title
                        )
                    )
                }
            } else {
                startActivity(
                    Intent(this@PartTimeDetailActivity, AccountLoginActivity::class.java)
                )
            }

        }

        // Runs on every new detail value, first redrawing all rows and then rebuilding the buttons
        // from the same value.
        viewModel?.partTimeDetail?.observe(this, {
            findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()


            checkButtonStatus()
        })

        // Any value posted here closes the page, and the value itself is ignored.
        viewModel?.pageFinishNotify?.observe(this, {
            this@PartTimeDetailActivity.finish()
        })

        // Starts the first load, and its result reaches the observers registered above.
        viewModel?.getPartTimeTaskDetail()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(message: MessageEvent?) {
        // A null message never matches, because the safe call yields null and null is not equal to
        // any of these strings.
        if ("TaskDataSubmit" == message?.type || "TaskDataAudit" == message?.type || "TaskCancelPublish" == message?.type) {
            viewModel?.getPartTimeTaskDetail()
        }
    }

    private fun setUserInfo() {

    }

    /**
     * Both action buttons are first hidden, enabled and their listeners cleared, so nothing from an
     * earlier state survives a refresh. The method then picks exactly one case: publisher, not yet
     * accepted, or one of the accepted statuses. For example, status "2" ends with tv_commit
     * visible, disabled and with no listener.
     */
    private fun checkButtonStatus() {
        val userInfo = MyApplication.application.userInfo
        val taskInfo = viewModel?.partTimeDetail?.value?.taskInfo
        val reviceInfo = viewModel?.partTimeDetail?.value?.reviceInfo

        findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        findViewById<TextView>(R.id.tv_commit).visibility = View.GONE
        findViewById<TextView>(R.id.tv_commit).isEnabled = true
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(null)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(null)

        // The report button is hidden for the task's own publisher
        var isPublisher = false
        // The non-empty check stops an empty user id from matching an empty user_id.
        if (userInfo?.id?.isNotEmpty() == true && userInfo.id == taskInfo?.user_id) {
            isPublisher = true
        }
        findViewById<TextView>(R.id.tv_report).visibility = if (isPublisher) View.GONE else View.VISIBLE

        //自己的任务
        if (userInfo?.id?.isNotEmpty() == true && userInfo.id == taskInfo?.user_id) {
            findViewById<TextView>(R.id.tv_commit).text = getString(R.string.string_key270)
            findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_commit).setOnClickListener {
                startActivity(
                    Intent(this@PartTimeDetailActivity, PartTimeReceiveActivity::class.java)
                        .putExtra("TaskId", viewModel?.taskId)
                )
            }

            findViewById<TextView>(R.id.tv_cancel).text = getString(R.string.string_key260)
            findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                viewModel?.cancelTaskPublish()
            }

            return
        }

        //未接取任务
        if (reviceInfo == null) {
            findViewById<TextView>(R.id.tv_commit).text = getString(R.string.string_key84)
            findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_commit).setOnClickListener {
                viewModel?.acceptTask()
            }
            return
        }

        // Any status other than "1" to "4" leaves both buttons hidden.
        when (reviceInfo.status) {
            "1" -> {
                findViewById<TextView>(R.id.tv_commit).text = getString(R.string.string_key261)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_commit).setOnClickListener {
                    // Passes the reviceInfo id under the TaskId key, not the task id used
                    // elsewhere on this page.
                    startActivity(
                        Intent(this@PartTimeDetailActivity, PartTimeCommitActivity::class.java)
                            .putExtra(
                                "TaskId",
                                viewModel?.partTimeDetail?.value?.reviceInfo?.id
                            )
                    )
                }

                // No text is set here, so the cancel button shows whatever text it already has.
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                    viewModel?.cancelTaskAccept()
                }
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_commit).text = getString(R.string.string_key262)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_commit).text = getString(R.string.string_key263)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
            }
            "4" -> {
                findViewById<TextView>(R.id.tv_commit).text = getString(R.string.string_key264)
                findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_commit).isEnabled = false
            }
        }

    }

}
