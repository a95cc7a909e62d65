/*
 * Builds the task publishing screen, in which text fields, two single-choice grids for task type
 * and time limit, one or two operation step views and a submission content view all feed a
 * PublishViewModel that holds the task fields. Typing pushes each value into the view model at
 * once, and each grid pushes its selected item's value while that row is being bound. When an
 * upload is requested, the view model signals uploadOperateNotify, and its observer serializes the
 * step views into JSON and hands them back. Other notifications refresh the type grid, show an
 * incomplete-data toast, or broadcast success and close the screen. A template picker, opened
 * through a headless ActivityResultFragment, can prefill every field and selects the matching grid
 * entries where it finds them.
 */
package com.app.duolaimi.business.main.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.PartTimeTaskItemBean
import com.app.duolaimi.business.main.bean.TaskOperateBean
import com.app.duolaimi.business.main.bean.TaskTemplateItemBean
import com.app.duolaimi.business.main.bean.TaskTimeBean
import com.app.duolaimi.utils.ACTIVITY_RESULT_TAG
import com.app.duolaimi.utils.ActivityResultFragment
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.view.TaskContentItemView
import com.app.duolaimi.view.TaskStepItemView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter

import org.greenrobot.eventbus.EventBus

/**
 * Holds the UI state that the view model does not own: the two grid selections and the optional
 * second step view.
 */
class PublishActivity : BaseActivity() {

    private var typeAdapter: PublishTypeAdapter? = null
    /**
     * Position of the highlighted type row. Binding reads it, so every change must be followed by
     * notifyDataSetChanged for the view model to learn the new type.
     */
    private var typeSelectIndex: Int = 0
    private var timeAdapter: PublishTimeAdapter? = null
    /**
     * Position of the highlighted time row, or -1 when the custom value typed in et_time is in use
     * and no preset is highlighted.
     */
    private var timeSelectIndex: Int = 0
    /**
     * Second step view, null while only the default step is shown. addStep2 creates it and its
     * close button clears it again.
     */
    private var taskItemAdd: TaskStepItemView? = null
    private var viewModel: PublishViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)

        viewModel = ViewModelProvider(this).get(PublishViewModel::class.java)
        // Runs before initView so that timeList is already filled when the time adapter is built
        // on it.
        viewModel?.initTimeList()

        initView()
        // Observers are registered before initData asks for the type list, so the grid refresh
        // that follows the load is not missed.
        initObserver()
        initData()
    }

    private fun initView() {
        findViewById<EditText>(R.id.et_title).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                viewModel?.taskTitle = s?.toString()
            }
        })
        findViewById<EditText>(R.id.et_count).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                viewModel?.taskCount = s?.toString()
            }
        })
        findViewById<EditText>(R.id.et_commission).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                viewModel?.commisstion = s?.toString()
            }
        })
        findViewById<EditText>(R.id.et_time).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                viewModel?.taskInputTime = s?.toString()
                // A typed time replaces any preset, so the preset value is cleared on every edit.
                viewModel?.taskTime = null

                // An empty field falls back to the first preset and a non-empty one deselects all
                // presets. Typing "3" sets the index to -1; deleting it sets the index back to 0,
                // and rebinding then pushes that preset's timeInt again.
                if (!((s?.length ?: 0) > 0)) {
                    if (timeSelectIndex == -1) {
                        timeSelectIndex = 0
                        timeAdapter?.notifyDataSetChanged()
                    }
                } else {
                    if (timeSelectIndex != -1) {
                        timeSelectIndex = -1
                        timeAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        // Both adapters share the view model's own lists. The empty fallback applies only when
        // viewModel is null.
        typeAdapter = PublishTypeAdapter(this, viewModel?.typeList ?: ArrayList())
        findViewById<RecyclerView>(R.id.recycler_type).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_type).adapter = typeAdapter

        timeAdapter = PublishTimeAdapter(this, viewModel?.timeList ?: ArrayList())
        findViewById<RecyclerView>(R.id.recycler_time).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_time).adapter = timeAdapter

        // The add icon on the default step creates the second step; addStep2 does nothing if that
        // step already exists.
        findViewById<TaskStepItemView>(R.id.task_item_default).onAddClick = {

            addStep2()
        }

        findViewById<TextView>(R.id.tv_accept).setOnClickListener {

            viewModel?.uploadTask()
        }

        findViewById<TextView>(R.id.tv_select_mode).setOnClickListener {
            val callback: (Int, Intent?) -> Unit = fun(resultCode: Int, data: Intent?) {
                // Any result other than RESULT_OK leaves every field untouched. The template comes
                // from the "content" extra and becomes null if that extra is missing or of another
                // type.
                if (Activity.RESULT_OK == resultCode) {
                    val content = data?.getSerializableExtra("content") as? TaskTemplateItemBean

                    if (content != null) {
                        val taskTitle = content.task_title
                        if (taskTitle != null && taskTitle.isNotEmpty()) {
                            // setText also fires the title watcher. The cursor is then moved to
                            // the end of the inserted text.
                            findViewById<EditText>(R.id.et_title)?.setText(taskTitle)
                            findViewById<EditText>(R.id.et_title)?.setSelection(taskTitle.length)

                            viewModel?.taskTitle = taskTitle
                        }

                        val needCount = content.needcount
                        if (needCount != null && needCount.isNotEmpty()) {
                            findViewById<EditText>(R.id.et_count)?.setText(needCount)
                            findViewById<EditText>(R.id.et_count)?.setSelection(needCount.length)

                            viewModel?.taskCount = needCount
                        }

                        val singleCommission = content.singlecommission
                        if (singleCommission != null && singleCommission.isNotEmpty()) {
                            findViewById<EditText>(R.id.et_commission)?.setText(singleCommission)
                            findViewById<EditText>(R.id.et_commission)?.setSelection(singleCommission.length)

                            viewModel?.commisstion = singleCommission
                        }

                        val timeLimit = content.task_time_limit
                        if (timeLimit != null && timeLimit.isNotEmpty()) {

                            var timeIndex = -1

                            // Searches the time presets for the template's limit. On a match it
                            // highlights that preset and clears any custom input and et_time; nothing
                            // happens when timeList is empty.
                            if (viewModel?.timeList != null && viewModel?.timeList!!.isNotEmpty()) {
                                val timeSize = viewModel?.timeList?.size ?: 0
                                for (index in 0 until timeSize) {
                                    val timeBean = viewModel?.timeList?.get(index)
                                    if (timeBean?.timeInt == content.task_time_limit) {
                                        timeIndex = index
                                        timeSelectIndex = index
                                        findViewById<EditText>(R.id.et_time)?.setText(null)
                                        timeAdapter?.notifyDataSetChanged()

                                        viewModel?.taskTime = content.task_time_limit
                                        viewModel?.taskInputTime = null
                                        break
                                    }
                                }

                                if (timeIndex == -1) {
                                    // With no matching preset, the value goes into et_time. Its
                                    // watcher then stores it as custom input and deselects all
                                    // presets.
                                    findViewById<EditText>(R.id.et_time)?.setText(content.task_time_limit ?: "")
                                }
                            }
                        }

                        val taskType = content.task_type
                        if (taskType != null && taskType.isNotEmpty()) {
                            if (viewModel?.typeList != null && viewModel?.typeList!!.isNotEmpty()) {
                                val typeSize = viewModel?.typeList?.size ?: 0
                                for (index in 0 until typeSize) {
                                    val typeDataBean = viewModel?.typeList?.get(index)
                                    // Type rows are matched by id. Setting the index and rebinding
                                    // also makes the adapter push the same id again.
                                    if (typeDataBean?.id == content.task_type) {
                                        typeSelectIndex = index
                                        typeAdapter?.notifyDataSetChanged()

                                        viewModel?.taskType = content.task_type
                                        break
                                    }
                                }
                            }
                        }

                        val taskOperate = content.task_operate
                        if (taskOperate != null && taskOperate.trim().isNotEmpty()) {
                            // The template's operation JSON is parsed, and only its first two
                            // steps are used. Index 0 fills the default view, and index 1 creates
                            // the second step view if needed and fills it; any later steps are
                            // ignored.
                            val taskOperateBean = Convert.fromJson(taskOperate, TaskOperateBean::class.java)
                            if (taskOperateBean?.step != null && taskOperateBean.step?.isNotEmpty() == true) {
                                for ((index, operateContentBean) in taskOperateBean.step!!.withIndex()) {
                                    if (index == 0) {
                                        findViewById<TaskStepItemView>(R.id.task_item_default).bindData(operateContentBean)
                                    }
                                    if (index == 1) {
                                        addStep2()
                                        taskItemAdd?.bindData(operateContentBean)
                                    }
                                }
                            }

                            // The raw template JSON is stored as given, not re-serialized from the
                            // views.
                            viewModel?.taskOperateData = taskOperate
                        }

                        // The description is set even when the template has none, so a null
                        // description from the template is passed through as null.
                        viewModel?.taskDescription = content.task_description
                    }

                    // Runs for every OK result, so a null template is also passed on when the
                    // extra could not be cast.
                    viewModel?.selectTemplate = content
                }
            }

            // Register the callback with the result fragment, then open the template picker
            var fragment = supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
            // One result fragment is reused across clicks under the same tag. Committing
            // immediately attaches it before it starts the picker.
            if (fragment == null) {
                fragment = ActivityResultFragment()
                supportFragmentManager.beginTransaction().add(fragment, ACTIVITY_RESULT_TAG)
                    .commitNowAllowingStateLoss()
            }
            val requestCode = fragment.randomKeyForRequest()
            // The value -1 means no request key was available, in which case the picker is not
            // opened.
            if (requestCode != -1) {
                // Stores the callback under the request code so the fragment can find it when the
                // result arrives.
                fragment.sparseArray.put(requestCode, callback)
                val intent = Intent(this@PublishActivity, TemplateSelectActivity::class.java)
                fragment.startActivityForResult(intent, requestCode)
            }
        }

        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            viewModel?.saveTemplate()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Adds the optional second step below the default one, allowing at most two steps. Making the
     * default's add icon INVISIBLE keeps its space in the layout while stopping further additions.
     */
    private fun addStep2() {
        if (taskItemAdd == null) {
            findViewById<TaskStepItemView>(R.id.task_item_default).setIconAddVisible(View.INVISIBLE)

            taskItemAdd = TaskStepItemView(this)
            taskItemAdd?.setStepText("步骤二")
            taskItemAdd?.setStepDrawable(R.mipmap.icon_task_step2)
            taskItemAdd?.setIconCloseVisible(true)
            taskItemAdd?.setIconAddVisible(View.GONE)

            taskItemAdd?.onCloseClick = {
                // Closing removes the view and clears the field, then shows the default's add icon
                // again so the step can be added anew.
                findViewById<LinearLayout>(R.id.ll_add).removeView(taskItemAdd)
                taskItemAdd = null
                findViewById<TaskStepItemView>(R.id.task_item_default).setIconAddVisible(View.VISIBLE)
            }

            findViewById<LinearLayout>(R.id.ll_add).addView(taskItemAdd)
        }
    }

    private fun initData() {
        viewModel?.getPartTimeType()
    }

    private fun initObserver() {
        viewModel?.recyclerPageNotify?.observe(this, Observer {
            typeAdapter?.notifyDataSetChanged()
        })

        // Gathers the step views into a TaskOperateBean and skips any step whose content is null.
        // The operate JSON is sent only when at least one step exists.
        viewModel?.uploadOperateNotify?.observe(this, Observer {
            // 操作
            val taskOperateBean = TaskOperateBean()
            taskOperateBean.step = ArrayList()

            val stepOne = findViewById<TaskStepItemView>(R.id.task_item_default).taskItemContent
            if (stepOne != null) {
                taskOperateBean.step?.add(stepOne)
            }

            if (taskItemAdd != null) {
                val stepTwo = taskItemAdd?.taskItemContent
                if (stepTwo != null) {
                    taskOperateBean.step?.add(stepTwo)
                }
            }

            if (taskOperateBean.step != null && taskOperateBean.step?.isNotEmpty() == true) {
                viewModel?.taskOperateData = Convert.toJson(taskOperateBean, TaskOperateBean::class.java)
            }

            // 描述
            viewModel?.taskDescription = findViewById<TaskStepItemView>(R.id.task_item_default).getTaskDescrition()

            // 提交
            val taskSubmitBean = TaskOperateBean()
            // Submission data is always serialized and sent, even when its step list is empty.
            taskSubmitBean.step = ArrayList()

            val submit = findViewById<TaskContentItemView>(R.id.task_content_item).taskItemContent
            submit?.let { taskSubmitBean.step?.add(it) }

            viewModel?.taskSubmitData = Convert.toJson(taskSubmitBean, TaskOperateBean::class.java)
        })

        viewModel?.pageDataNotSetNotify?.observe(this, Observer {
            ToastUtil.showToast("任务信息不完整或填写错误 !")
        })

        viewModel?.pageFinishNotify?.observe(this, Observer {
            // Broadcasts the success event over EventBus before the screen closes.
            EventBus.getDefault().post(MessageEvent.create("TaskPublishSuccess"))
            finish()
        })
    }

    /**
     * Each bind both draws a row and, for the row at typeSelectIndex, pushes its id to the view
     * model. As a result, the stored type follows whichever row is highlighted at the time of
     * rebinding.
     */
    private inner class PublishTypeAdapter(context: Context, list: MutableList<PartTimeTaskItemBean>) : CommonAdapter<PartTimeTaskItemBean>(context, R.layout.item_publish_type, list) {
        override fun convert(holder: BaseViewHolder, t: PartTimeTaskItemBean, position: Int) {
            val textView = holder.getView<TextView>(io.rong.imkit.R.id.tv_content)
            if (textView != null) {
                // The enabled flag marks the highlighted row.
                textView.isEnabled = position == typeSelectIndex
                textView.text = t.name

                if (position == typeSelectIndex) {
                    viewModel?.taskType = t.id
                }
            }

            holder.convertView.setOnClickListener {
                // A tap moves the highlight and rebinds every row, which also pushes the newly
                // selected id.
                typeSelectIndex = position
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Works like the type grid but for time presets, pushing the selected row's timeInt to the
     * view model.
     */
    private inner class PublishTimeAdapter(context: Context, list: MutableList<TaskTimeBean>) : CommonAdapter<TaskTimeBean>(context, R.layout.item_publish_type, list) {
        override fun convert(holder: BaseViewHolder, t: TaskTimeBean, position: Int) {
            val textView = holder.getView<TextView>(io.rong.imkit.R.id.tv_content)
            if (textView != null) {
                textView.isEnabled = position == timeSelectIndex
                textView.text = t.timeContent

                if (position == timeSelectIndex) {
                    viewModel?.taskTime = t.timeInt
                }
            }

            holder.convertView.setOnClickListener {
                timeSelectIndex = position
                // Clearing et_time fires its watcher, which sets the task time to null. The
                // watcher leaves the index alone because it is no longer -1, and the rebind on the
                // next line pushes the tapped preset's timeInt again.
                findViewById<EditText>(R.id.et_time).setText(null)
                notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the tagged result fragment so that its stored callback can run.
        val fragment = supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
