/*
 * Binds each TaskItem row, choosing the section header, background shape and finish-button state
 * from the item's fields. Day tasks are drawn as a card whose first row has rounded top corners
 * and whose last row has rounded bottom corners. DM tasks get a header on their first row and a
 * plain white background. A finishstatus of "0" makes the button active. A tap then claims the
 * task through receiveTask, signs in through goSignin, or posts a shopping-tab event and closes
 * the activity.
 */
package com.app.duolaimi.business.main.me.task

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.TaskItem
import com.app.duolaimi.utils.ToastUtil
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import org.greenrobot.eventbus.EventBus

class TaskCenterAdapter(context: Context, list: MutableList<TaskItem>, private val viewModel: TaskCenterViewModel?) : CommonAdapter<TaskItem>(context, R.layout.item_task_center_child, list) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, t: TaskItem, position: Int) {
        val tvHeader = holder.getView<TextView>(R.id.tv_header)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvProgress = holder.getView<TextView>(R.id.tv_progress)
        val tvFinish = holder.getView<TextView>(R.id.tv_finish)
        val divider = holder.getView<View>(R.id.divider)
        val linRoot = holder.getView<View>(R.id.lin_root)
        // Rows are recycled, so the divider is shown again on every bind. Only a day-task footer
        // hides it.
        divider?.isVisible = true
        if (t.isDayTask) {
            if (t.isDayTaskHeader) {
                tvHeader?.isVisible = true
                tvHeader?.text = context.getString(R.string.string_key176)
                // The top-rounded header, plain middle rows and bottom-rounded footer join to form
                // one day-task card.
                linRoot?.setBackgroundResource(R.drawable.shape_solid_white_corner_7dp_top)
            } else if (t.isDayTaskFooter) {
                tvHeader?.isVisible = false
                linRoot?.setBackgroundResource(R.drawable.shape_solid_white_corner_7dp_bottom)
                divider?.isVisible = false
            } else {
                tvHeader?.isVisible = false
                linRoot?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
        } else if (t.isDMTask) {
            if (t.isDMTaskHeader) {
                tvHeader?.isVisible = true
                tvHeader?.text = context.getString(R.string.string_key177)
            } else {
                tvHeader?.isVisible = false
            }
            // Every DM row gets a white background, header or not.
            linRoot?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        tvTitle?.text = t.title
        tvProgress?.text = t.remark

        // Which action a tap on the finish button triggers
        var goFinishTask = false
        // These flags belong to this bind alone. The click lambda captures them, so a reused
        // holder never keeps an older row's action.
        var goFinishSign = false
        var goShopping = false
        // A null or empty finishstatus hides the button and sets no flag, so its listener is
        // cleared further down.
        if (t.finishstatus?.isNotEmpty() == true) {
            tvFinish?.isVisible = true
            when (t.finishstatus) {
                "0" -> {
                    tvFinish?.setTextColor(ContextCompat.getColor(context, R.color.redEA3C3D))
                    tvFinish?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_38dp_stoke_1dp)
                    // s_type picks the action. For example, s_type "6" shows string_key181 and
                    // sets goShopping. Any s_type other than "1" or "6" falls through to claiming
                    // the task.
                    if ("1" == t.s_type) {
                        tvFinish?.text = context.getString(R.string.string_key180)
                        goFinishSign = true
                    } else if ("6" == t.s_type) {
                        tvFinish?.text = context.getString(R.string.string_key181)
                        goShopping = true
                    } else {
                        tvFinish?.text = context.getString(R.string.string_key182)
                        goFinishTask = true
                    }
                }
                "1" -> {
                    // Statuses "1" and "2" set no flag, so these rows end up with no click
                    // listener.
                    tvFinish?.text = context.getString(R.string.string_key178)
                    tvFinish?.setTextColor(ContextCompat.getColor(context, R.color.redEA3C3D))
                    tvFinish?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_38dp_stoke_1dp)
                }
                "2" -> {
                    tvFinish?.text = context.getString(R.string.string_key179)
                    tvFinish?.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvFinish?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_38dp)
                }
            }

        } else {
            tvFinish?.isVisible = false
        }

        // The else branch must clear the listener, because a recycled holder could otherwise keep
        // a lambda bound to a previous item.
        if (goFinishTask || goFinishSign || goShopping) {
            tvFinish?.setOnClickListener {
                if (goFinishTask) {
                    // The UI is updated only when the callback result is non-null. Setting
                    // t.finishstatus to "2" makes a later rebind show the completed style.
                    // Removing the listener stops the same action from being sent twice.
                    viewModel?.receiveTask(t.id) {
                        it?.let {
                            ToastUtil.showToast(it.info)
                            t.finishstatus = "2"
                            tvFinish?.text = context.getString(R.string.string_key179)
                            tvFinish?.setTextColor(ContextCompat.getColor(context, R.color.white))
                            tvFinish?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_38dp)
                            tvFinish?.setOnClickListener(null)
                        }
                    }
                } else if (goFinishSign) {
                    // Sign-in success follows the same path as claiming: toast, mark the item "2",
                    // restyle the button and drop the listener.
                    viewModel?.goSignin {
                        it?.let {
                            ToastUtil.showToast(it.info)
                            t.finishstatus = "2"
                            tvFinish?.text = context.getString(R.string.string_key179)
                            tvFinish?.setTextColor(ContextCompat.getColor(context, R.color.white))
                            tvFinish?.setBackgroundResource(R.drawable.shape_solid_red_ea3c3d_corner_38dp)
                            tvFinish?.setOnClickListener(null)
                        }
                    }
                } else if (goShopping) {
                    // The event is always posted. The hosting screen is finished only when the
                    // context is a BaseActivity.
                    EventBus.getDefault().post(MessageEvent.create("goshoppingtab"))
                    if (context is BaseActivity) {
                        context.finish()
                    }
                }
            }
        } else {
            tvFinish?.setOnClickListener(null)
        }


    }
}
