/*
 * Binds one detail-list row that renders the task's task_operate text as HTML and offers a contact
 * button for reaching the task's publisher. Everything is read from the shared
 * PartTimeDetailViewModel when the row is bound, and the click handler reads it again when tapped,
 * so a tap uses the task info current at that moment.
 */
package com.app.duolaimi.business.main.partime.adapter_detail

import android.content.Context
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible

import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.partime.PartTimeDetailViewModel
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

import io.rong.imkit.R
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

class PartTimeClaim2Delegate(private val context: Context, private val viewModel: PartTimeDetailViewModel?) :
    ItemClassifyDelegate() {

    /**
     * Shows the row only for tasks whose isAppPartTimeTask is not true (a null flag counts as not
     * true) and whose task_operate is non-empty; a null viewModel fails the second check, so the
     * row is hidden.
     */
    override fun needShow(): Boolean {
        return viewModel?.isAppPartTimeTask != true
                && !viewModel?.partTimeDetail?.value?.taskInfo?.task_operate.isNullOrEmpty()
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        holder.getView<TextView>(R.id.tv_content)?.let {
            val taskOperate = viewModel?.partTimeDetail?.value?.taskInfo?.task_operate
            if (!taskOperate.isNullOrEmpty()) {
                it.text = Html.fromHtml(taskOperate)
            }
        }
        holder.getView<View>(com.app.duolaimi.R.id.ll_header)?.visibility = if(position == 0) View.VISIBLE else View.GONE
        // Hides the contact button when the publisher's user_id equals the signed-in user's id;
        // with no signed-in user and a null user_id, both sides are null and equal, so it is
        // hidden then too.
        holder.getView<View>(com.app.duolaimi.R.id.tv_connect)?.isVisible = viewModel?.partTimeDetail?.value?.taskInfo?.user_id != MyApplication.application.userInfo?.id
        holder.getView<View>(com.app.duolaimi.R.id.tv_connect)?.setOnClickListener {
            if(MyApplication.application.userInfo != null) {
                RongIM.getInstance()
                    .startConversation(context, Conversation.ConversationType.PRIVATE, viewModel?.partTimeDetail?.value?.taskInfo?.user_id, viewModel?.partTimeDetail?.value?.taskInfo?.nickname)
            } else {
                context.startActivity(Intent(context, AccountLoginActivity::class.java))
            }
        }
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemViewLayoutId(): Int {
        return com.app.duolaimi.R.layout.item_delegate_part_time_claim2
    }

}
