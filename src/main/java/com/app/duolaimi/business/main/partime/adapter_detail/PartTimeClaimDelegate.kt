/*
 * Binds one row per entry in taskOperateBean.step, with a step icon and label for positions 0 to
 * 2, the step text and up to three step images. Only the row at position 0 makes the ct_image
 * container and the header visible. The contact button is hidden for the task's own publisher and,
 * when tapped, opens a private chat or the login screen. needShow, getItemSize and convert all
 * read the same step list from the shared PartTimeDetailViewModel.
 */
package com.app.duolaimi.business.main.partime.adapter_detail

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.app.duolaimi.R
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.partime.PartTimeDetailViewModel
import com.app.duolaimi.utils.getSafeItem
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

class PartTimeClaimDelegate(private val context: Context, private val viewModel: PartTimeDetailViewModel?) :
    ItemClassifyDelegate() {

    override fun needShow(): Boolean {
        // An empty or null step list, or a null viewModel, hides this section; in that case
        // getItemSize also reports 0.
        return !viewModel?.taskOperateBean?.step.isNullOrEmpty()
    }

    /**
     * Returns the whole spanCount it receives, so each step row takes a full grid row.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        // Binds nothing when getSafeItem yields no step for this position or when any link in the
        // chain is null.
        val itemEntity = viewModel?.taskOperateBean?.step?.getSafeItem(position) ?: return
        val itemImages = itemEntity.images
        // Only the first three image URLs are used; e.g. a step with five images shows entries 0,
        // 1 and 2, and a step with one image hides iv2 and iv3.
        val imageOne = itemImages?.getSafeItem(0)
        val imageTwo = itemImages?.getSafeItem(1)
        val imageThree = itemImages?.getSafeItem(2)
        holder.getView<ImageView>(R.id.iv_step)?.run {
            when (position) {
                0 -> {
                    setImageResource(R.mipmap.icon_task_step1)
                }
                1 -> {
                    setImageResource(R.mipmap.icon_task_step2)
                }
                2 -> {
                    setImageResource(R.mipmap.icon_task_step3)
                }
            }
        }
        holder.getView<TextView>(R.id.tv_step)?.run{
            when (position) {
                0 -> {
                    text = "步骤1"
                }
                1 -> {
                    text = "步骤2"
                }
                2 -> {
                    text = "步骤3"
                }
            }
        }
        holder.getView<TextView>(io.rong.imkit.R.id.tv_content)?.apply {
            text = itemEntity.textContent
            visibility = if(itemEntity.textContent.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        holder.getView<ImageView>(R.id.iv1)?.apply {
            // A null or empty URL hides the view and skips the Glide load, so no request is made
            // for a missing image.
            visibility = if(imageOne.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if(!imageOne.isNullOrEmpty()) {
                Glide.with(this).load(imageOne).into(this)
            }
        }
        holder.getView<ImageView>(R.id.iv2)?.apply {
            visibility = if(imageTwo.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if(!imageTwo.isNullOrEmpty()) {
                Glide.with(this).load(imageTwo).into(this)
            }
        }
        holder.getView<ImageView>(R.id.iv3)?.apply {
            visibility = if(imageThree.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if(!imageThree.isNullOrEmpty()) {
                Glide.with(this).load(imageThree).into(this)
            }
        }
        holder.getView<ConstraintLayout>(R.id.ct_image)?.visibility = if(position == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.getView<View>(R.id.ll_header)?.visibility = if(position == 0) View.VISIBLE else View.GONE
        // Hidden for the publisher and also when neither user_id nor the signed-in user's id is
        // present, since null equals null.
        holder.getView<View>(R.id.tv_connect)?.isVisible = viewModel?.partTimeDetail?.value?.taskInfo?.user_id != MyApplication.application.userInfo?.id
        // The listener reads the view model when tapped, not when bound, so it always uses the
        // latest task info.
        holder.getView<View>(R.id.tv_connect)?.setOnClickListener {
            if(MyApplication.application.userInfo != null) {
                RongIM.getInstance()
                    .startConversation(context, Conversation.ConversationType.PRIVATE, viewModel?.partTimeDetail?.value?.taskInfo?.user_id, viewModel?.partTimeDetail?.value?.taskInfo?.nickname)
            } else {
                context.startActivity(Intent(context, AccountLoginActivity::class.java))
            }
        }
    }

    override fun getItemSize(): Int {
        // One row per step; e.g. three steps give positions 0 to 2, matching the three icons and
        // labels handled in convert.
        return viewModel?.taskOperateBean?.step?.size ?: 0
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_part_time_claim
    }
}
