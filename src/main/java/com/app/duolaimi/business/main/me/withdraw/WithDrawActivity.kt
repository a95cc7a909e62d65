/*
 * Lets the user enter an amount to withdraw and submits it to the server. The amount is capped at
 * the balance passed in the "content" extra. The "all" shortcut and the text watcher both write
 * withDrawPrice and then call checkWidthDrawEnable, so the commit button always follows the latest
 * value in the field. goWidthDraw posts that value, and on error certain response codes send the
 * user to another screen to complete a step before retrying. The toolbar's right text opens the
 * record list.
 */
package com.app.duolaimi.business.main.me.withdraw

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.me.verify.VerifyActivity
import com.app.duolaimi.business.setting.AlipayBindActivity
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.hideKeyboard
import com.app.duolaimi.view.ToolBarView
import com.lzy.okgo.model.Response

/**
 * 提现页面
 * */
class WithDrawActivity : BaseActivity() {

    //提现的金额
    private var withDrawPrice: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)

        // The available balance arrives as a string extra. When it is null or empty, the balance
        // line is hidden and typed amounts are not capped.
        val price: String? = intent.getStringExtra("content")
        if (price != null && price.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_current_price).visibility = View.VISIBLE
            val tips = getString(R.string.string_key170, price)
            // indexOf finds where the formatted string placed the amount, so only those characters
            // are coloured; if "12.5" starts at index 5, the span covers 5 to 9.
            val index = tips.indexOf(price)
            val endIndex = index + price.length
            val spannableStr = SpannableString(tips)
            spannableStr.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.textMainColor)),
                index,
                endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tv_current_price).text = spannableStr
        } else {
            findViewById<TextView>(R.id.tv_current_price).visibility = View.GONE
        }
        //提现全部
        findViewById<TextView>(R.id.tv_withdraw_all).setOnClickListener {
            // setText below also fires the text watcher, which assigns the same value to
            // withDrawPrice again.
            withDrawPrice = price
            findViewById<EditText>(R.id.et_price).setText(price)
            findViewById<EditText>(R.id.et_price).setSelection(withDrawPrice!!.length)
            checkWidthDrawEnable()
        }

        findViewById<EditText>(R.id.et_price).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // A null sequence leaves withDrawPrice null, which keeps the button disabled.
                withDrawPrice = s?.toString()
                //如果输入金额的大于可提金额则设置成为全部
                if (!withDrawPrice.isNullOrEmpty() && !price.isNullOrEmpty() && (withDrawPrice!!.toFloatOrNull() ?: 0f) > price.toFloat()) {
                    // Replacing the text re-enters onTextChanged with price, which is no longer
                    // greater, so it stops after one extra pass. For example, a balance of "50"
                    // with "80" typed becomes "50".
                    findViewById<EditText>(R.id.et_price).setText(price)
                    withDrawPrice = price
                    // Moves the cursor to the end, since the cursor would otherwise not follow the
                    // replaced text.
                    findViewById<EditText>(R.id.et_price).setSelection(withDrawPrice!!.length)
                }
                checkWidthDrawEnable()
            }
        })
        //确定提现
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            goWidthDraw()
        }

        findViewById<ToolBarView>(R.id.tool_bar).setRightTextClickListener {
            startActivity(Intent(this, WithDrawRecordActivity::class.java))
        }
    }

    /**
     * 进行提现操作
     * */
    private fun goWidthDraw() {
        val params = HashMap<String, String>()
        // If there is no user info, an empty id is sent rather than skipping the request.
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["Price"] = withDrawPrice ?: ""
        NetworkManager.post("/DM_UserCenter/ApplyAccountCash", params,
            object : JsonCallback<BaseBean<Any>>() {
                override fun onSuccess(t: BaseBean<Any>?) {
                    super.onSuccess(t)
                    //进行提示
                    val message = t?.info ?: ""
                    // Shows the server's info text as it is, or an empty string if it is absent.
                    ToastUtil.showToast(message)
                    //隐藏键盘弹框
                    hideKeyboard(this@WithDrawActivity, findViewById<EditText>(R.id.et_price))
                }

                override fun onError(response: Response<BaseBean<Any>>?) {
                    super.onError(response)
                    // Only the code in the error body picks a follow-up screen; any other code
                    // does nothing beyond the base callback.
                    when (response?.body()?.code) {
                        "103" -> { //103 绑定支付宝信息
                            startActivity(Intent(this@WithDrawActivity, AlipayBindActivity::class.java))
                        }
                        "104" -> { //104 实名认证
                            startActivity(Intent(this@WithDrawActivity, VerifyActivity::class.java))
                        }
                    }
                }
            })
    }

    //检查输入的金额 来决定我们按钮的状态
    private fun checkWidthDrawEnable() {
        // Enabled only for a non-empty value that parses to more than zero, so "0" or "0.00" keep
        // the button disabled.
        findViewById<Button>(R.id.btn_commit).isEnabled = !withDrawPrice.isNullOrEmpty() && (withDrawPrice!!.toFloatOrNull() ?: 0f) > 0
    }

}
