/*
 * Shows the people who received one part-time task, filtered by `taskId` and `status`, with
 * pull-to-refresh, load-more paging of 20 rows, and reloads when certain EventBus events arrive.
 * `getTaskList` posts the paging request, and its callback clears or extends the shared
 * `taskList`, then notifies `ReceiveTaskAdapter` to redraw. Each row's left button depends on the
 * receiver's status: it cancels the publish, opens the audit screen, or opens the submitted data.
 * The right button starts a private chat, or opens the login screen when no user is signed in.
 * `onViewCreated` registers for events and builds the adapter before the first load, and
 * `onDestroyView` unregisters.
 */
package com.app.duolaimi.business.main.partime.receive

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.bean.PartTimeReceiveBean
import com.app.duolaimi.business.main.bean.PartTimeReceiveItemBean
import com.app.duolaimi.business.main.partime.PartTimeAuditActivity
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PartTimeReceiveFragment : BaseFragment() {

    /**
     * Rows shown by the adapter. A successful refresh clears it, and load more appends to it. Its
     * size also decides whether load more may run and which page number is requested.
     */
    private val taskList: ArrayList<PartTimeReceiveItemBean> by lazy { ArrayList<PartTimeReceiveItemBean>() }

    private var adapter: ReceiveTaskAdapter? = null

    /**
     * Both filters are read on every request, including the first one made in `onViewCreated`, so
     * a later change only applies from the next load. A null value is sent as an empty string.
     */
    var status: String? = null
    var taskId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setContentView(inflater.inflate(R.layout.layout_recycler_view, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view's lifetime because the refresh path of `getTaskList` calls
        // `requireView()`, which throws once the view is gone.
        EventBus.getDefault().register(this)

        // A new adapter is built each time the view is created, but it is handed the same
        // `taskList`, which lives as long as the fragment.
        adapter = ReceiveTaskAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        recyclerView.adapter = adapter
        adapter?.addLoaderView(AdapterLoader())
        // Calls `getTaskList` with `refresh` set to false, which returns at once while fewer than
        // 20 rows are loaded.
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getTaskList()
            }
        })
        requireView().findViewById<LoadingView>(R.id.loading_view).apply {
            layoutParams = (layoutParams as? FrameLayout.LayoutParams)?.apply {
                // Insets the loading view by 10dp on the start, end and top, converted to pixels.
                marginStart = DensityUtil.dp2px(10.0F)
                marginEnd = DensityUtil.dp2px(10.0F)
                topMargin = DensityUtil.dp2px(10.0F)
            }
            setBackground(R.drawable.shape_solid_white_corner_5dp)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener { getTaskList(true) }
        // The first load counts as a refresh, so it shows the spinner and requests page 1.
        getTaskList(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        // Both event types reload page 1. `cancelTaskPublish` posts `TaskCancelPublish` itself, so
        // a cancel made from this list also comes back through this handler.
        if ("TaskDataAudit" == event?.type ||
            "TaskCancelPublish" == event?.type
        ) {
            getTaskList(true)
        }
    }

    /**
     * A refresh shows the spinner and asks for page 1. Load more asks for the next page only when
     * at least one full page is already loaded.
     */
    fun getTaskList(refresh: Boolean = false) {
        if (refresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                .isRefreshing = true
        } else {
            if (taskList.size < 20) return//加载更多时,判断条件才成立
        }
        // Worked example: with 40 rows the next page is 40 / 20 + 1 = 3. Integer division maps 45
        // rows to page 3 as well, but such counts only follow a short page, which also calls
        // `isHasMore(false)`.
        val pageNo = if (refresh) "1" else (taskList.size / 20 + 1).toString()
        val params = HashMap<String, String>().apply {
            put("Task_ID", taskId ?: "")
            put("PageNo", pageNo)
            put("PageSize", "20")
            put("Status", status ?: "")
        }
        NetworkManager.post(
            "/DM_TaskCenter/GetReviceListByTaskID",
            params,
            object : JsonCallback<BaseBean<PartTimeReceiveBean>>() {
                override fun onSuccess(response: BaseBean<PartTimeReceiveBean>?) {
                    super.onSuccess(response)
                    // The view is null when the response arrives after it is destroyed.
                    view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                        ?.isRefreshing = false
                    adapter?.loadMoreSuccess()//结束加载更多刷新判断
                    // Every successful response sets the loading view to SUCCESS. It is switched
                    // to EMPTY below only when a refresh returns nothing.
                    view?.findViewById<LoadingView>(R.id.loading_view)
                        ?.setLoadingState(LoadingState.SUCCESS)
                    if (refresh) {
                        // The clear happens only on success, so a failed refresh keeps the old
                        // rows on screen.
                        taskList.clear()
                    }
                    val data = response?.data
                    val list = data?.list
                    // A null response, null data, and a null or empty list are all treated as the
                    // end of the data.
                    if (response == null || data == null || list.isNullOrEmpty()) {
                        adapter?.isHasMore(false)
                        if (refresh) {
                            view?.findViewById<LoadingView>(R.id.loading_view)
                                ?.setLoadingState(LoadingState.EMPTY)
                        }
                    } else {
                        taskList.addAll(list)
                        // Exactly 20 rows means another page may exist. For example, 20 rows sets
                        // `isHasMore(true)` and 19 rows sets `isHasMore(false)`.
                        if (list.size < 20) {
                            adapter?.isHasMore(false)
                        } else {
                            adapter?.isHasMore(true)
                        }
                    }
                    // Redraws the whole list in every case, including after a clear that brought
                    // no new rows.
                    adapter?.notifyDataSetChanged()
                }

                // On failure the rows and the loading view state are left as they were. Only the
                // spinner stops and load more is marked as failed.
                override fun onError(response: Response<BaseBean<PartTimeReceiveBean>>?) {
                    super.onError(response)
                    view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                        ?.isRefreshing = false
                    adapter?.loadMoreFail()
                }
            })
    }

    /**
     * Sends the cancel request for one task. On success it runs `success` first, then broadcasts
     * `TaskCancelPublish`, then shows the server's info text as a toast. On error nothing runs
     * beyond the base callback.
     */
    fun cancelTaskPublish(taskId: String?, success: (() -> Unit)? = null) {
        val params = HashMap<String, String>().apply {
            put("Task_ID", taskId ?: "")
        }
        NetworkManager.post(
            "/DM_TaskCenter/CancelByReleasePerson",
            params,
            object : JsonCallback<BaseBean<Any?>>() {
                override fun onSuccess(response: BaseBean<Any?>?) {
                    super.onSuccess(response)
                    success?.invoke()

                    EventBus.getDefault()
                        .post(MessageEvent.create("TaskCancelPublish"))
                    ToastUtil.showToast(response?.info)
                }

                override fun onError(response: Response<BaseBean<Any?>>?) {
                    super.onError(response)
                }
            })
    }

    /**
     * Declared as an inner class so rows can reach `taskList`, `getTaskList`, `cancelTaskPublish`
     * and the fragment's `startActivity`. It is built with `activity!!`, so it must only be
     * created while the fragment is attached.
     */
    inner class ReceiveTaskAdapter :
        CommonAdapter<PartTimeReceiveItemBean>(
            this@PartTimeReceiveFragment.activity!!,
            R.layout.item_part_time_task_receive,
            taskList
        ) {

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, t: PartTimeReceiveItemBean, position: Int) {
            holder.getView<TextView>(R.id.tv_name)?.text = "昵称: ${t.nickname}"
            holder.getView<TextView>(R.id.tv_status)?.apply {
                // Status codes "1" to "4" each get a badge style and label. Any other value leaves
                // the style and text from the row this view last showed.
                when (t.status) {
                    "1" -> {
                        setBackgroundResource(R.drawable.shape_solid_yellow_ffc61c_corner_2dp)
                        setTextColor(ContextCompat.getColor(activity!!, R.color.yellowFA6400))
                        text = "未提交"
                    }
                    "2" -> {
                        setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_2dp)
                        setTextColor(ContextCompat.getColor(activity!!, R.color.redEA3C3D))
                        text = "待审核"
                    }
                    "3" -> {
                        setBackgroundResource(R.drawable.shape_solid_blue_3489ff_corner_2dp)
                        setTextColor(ContextCompat.getColor(activity!!, R.color.blue0091FF))
                        text = "已完成"
                    }
                    "4" -> {
                        setBackgroundResource(R.drawable.shape_solid_grey_f1f1f1_corner_2dp)
                        setTextColor(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.textSecondColor
                            )
                        )
                        text = "已取消"
                    }
                }
            }
            holder.getView<TextView>(R.id.tv_time)?.apply {
                val time = t.revice_time
                // Keeps only the text before the first space, dropping the time part. A null time
                // passes through, and the template then renders it as "null".
                val date = if (time?.contains(" ") == true) {
                    time.split(" ")[0]
                } else {
                    t.revice_time
                }
                text = "接受时间: $date"
            }
            // Replaces the prefixed text set above, so the row ends up showing the bare nickname.
            holder.getView<TextView>(R.id.tv_name)?.apply {
                text = t.nickname
            }
            val leftButton = holder.getView<View>(R.id.ll_left_button)
            val leftIcon = holder.getView<ImageView>(R.id.iv_left)
            val leftName = holder.getView<TextView>(R.id.tv_left_name)
            // The left action depends on the same status codes. Statuses "3" and "4" behave the
            // same, opening the data view. For any other status, the recycled view keeps its
            // previous icon, label and click listener.
            when (t.status) {
                "1" -> {
                    leftIcon?.setImageResource(R.mipmap.icon_receive_cancel)
                    leftName?.text = context.getString(R.string.string_key274)
                    leftButton?.setBackgroundResource(R.drawable.shape_solid_grey_b4b4b4_corner_14dp)
                    leftButton?.setOnClickListener {
                        // Cancels using the row's `task_id`, while the screens below are given
                        // `t.id`. On success this reloads page 1.
                        cancelTaskPublish(t.task_id) {
                            getTaskList(true)
                        }
                    }
                }
                "2" -> {
                    leftIcon?.setImageResource(R.mipmap.icon_receive_commit)
                    leftName?.text = context.getString(R.string.string_key273)
                    leftButton?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_14dp)
                    leftButton?.setOnClickListener {
                        // Opens the audit screen in audit mode, passing the submitted data and the
                        // row id.
                        this@PartTimeReceiveFragment.startActivity(
                            Intent(
                                this@PartTimeReceiveFragment.context,
                                PartTimeAuditActivity::class.java
                            ).apply {
                                putExtra("title", "审核")
                                putExtra("type", PartTimeAuditActivity.Type_Audit)
                                putExtra("content", t.submit_data)
                                putExtra("TaskId", t.id)
                            })
                    }
                }
                "3" -> {
                    leftIcon?.setImageResource(R.mipmap.icon_receive_task)
                    leftName?.text = context.getString(R.string.string_key276)
                    leftButton?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_14dp)
                    leftButton?.setOnClickListener {
                        this@PartTimeReceiveFragment.startActivity(
                            Intent(
                                this@PartTimeReceiveFragment.context,
                                PartTimeAuditActivity::class.java
                            ).apply {
                                putExtra("title", "查看资料")
                                putExtra("type", PartTimeAuditActivity.Type_Data)
                                putExtra("content", t.submit_data)
                                putExtra("TaskId", t.id)
                            })
                    }
                }
                "4" -> {
                    leftIcon?.setImageResource(R.mipmap.icon_receive_task)
                    leftName?.text = context.getString(R.string.string_key276)
                    leftButton?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_14dp)
                    leftButton?.setOnClickListener {
                        this@PartTimeReceiveFragment.startActivity(
                            Intent(
                                this@PartTimeReceiveFragment.context,
                                PartTimeAuditActivity::class.java
                            ).apply {
                                putExtra("title", "查看资料")
                                putExtra("type", PartTimeAuditActivity.Type_Data)
                                putExtra("content", t.submit_data)
                                putExtra("TaskId", t.id)
                            })
                    }
                }
            }
            // Both buttons are made visible on every bind, whatever state the recycled view had
            // before.
            leftButton?.isVisible = true
            val rightButton = holder.getView<View>(R.id.ll_right_button)
            val rightIcon = holder.getView<ImageView>(R.id.iv_right)
            val rightName = holder.getView<TextView>(R.id.tv_right_name)
            rightIcon?.setImageResource(R.mipmap.icon_receive_phone)
            rightName?.text = context.getString(R.string.string_key275)
            rightButton?.setBackgroundResource(R.drawable.shape_solid_black_212530_corner_14dp)
            rightButton?.setOnClickListener {
                // `apply` returns the non-null user, so `run` executes only when `userInfo` is
                // null, which sends the user to the login screen instead of the chat.
                MyApplication.getApplication().userInfo?.apply {
                    RongIM.getInstance().startConversation(
                        context,
                        Conversation.ConversationType.PRIVATE,
                        t.user_id,
                        t.nickname
                    )
                } ?: run {
                    context.startActivity(
                        Intent(
                            context,
                            AccountLoginActivity::class.java
                        )
                    )
                }
            }
            rightButton?.isVisible = true
        }
    }
}
