/*
 * Lets the user choose a top-up amount, either from a three-column grid of preset prices or by
 * typing one, and then pays it through Alipay. A tap on a grid item sets the shared selectIndex
 * and rebinds every item, and the rebind copies the selected preset into et_price. Tapping
 * tv_charge works out the amount, posts it to the server and, if the server returns pay
 * parameters, runs PayTask on a worker thread. The thread hands its result to the main-thread
 * handler as message 273, and the handler shows a toast. The last entry in list must stay the
 * free-entry item, because the code finds it by comparing against list.size - 1.
 */
package com.app.duolaimi.business.main.me.charge

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.PayBean
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.hideKeyboard
import com.app.duolaimi.utils.showKeyboard
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_charge.*

class ChargeActivity : BaseActivity() {

    // Starts at the first preset, 50. The adapter writes this value and getChargeParam reads it.
    var selectIndex = 0
    private val list by lazy {
        ArrayList<ChargePriceBean>()
    }

    class ChargePriceBean {
        var price: String? = null
        /**
         * A priceInt of 0 marks the free-entry item, so the adapter clears et_price for it instead
         * of writing a number.
         */
        var priceInt = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge)
        list.add(ChargePriceBean().apply {
            this.priceInt = 50
            this.price = "50元"
        })

        list.add(ChargePriceBean().apply {
            this.priceInt = 100
            this.price = "100元"
        })

        list.add(ChargePriceBean().apply {
            this.priceInt = 300
            this.price = "300元"
        })

        list.add(ChargePriceBean().apply {
            this.priceInt = 500
            this.price = "500元"
        })

        list.add(ChargePriceBean().apply {
            this.priceInt = 1000
            this.price = "1000元"
        })

        // This entry must stay last, because both the adapter and getChargeParam treat index
        // list.size - 1 as the free-entry slot.
        list.add(ChargePriceBean().apply {
            this.priceInt = 0
            this.price = "其他金额"
        })

        // With six items in three columns, the grid shows two rows.
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = ChargeAdapter(list)
        et_price.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
            }
        })
        tv_charge.setOnClickListener {
            getChargeParam()
        }
    }

    // Example: with selectIndex 2, chargeText is null, so goodsPrice is "300". With selectIndex 5
    // and "80" typed, goodsPrice is "80". With selectIndex 5 and an empty field, it falls back to
    // priceInt 0, so the user sees the must-be-greater-than-zero toast and nothing is sent.
    private fun getChargeParam() {
        var goodsPrice: String? = null
        // The typed amount is only used when the last ("other amount") item is selected
        val chargeText: String? = et_price?.text?.toString()?.takeIf {
            it.isNotEmpty()
        }?.takeIf {
            selectIndex == list.size - 1
        }?.let {
            et_price?.text?.toString()
        }
        if (chargeText.isNullOrEmpty()) {
            goodsPrice = (list.getSafeItem(selectIndex)?.priceInt ?: 0).toString()
        } else {
            goodsPrice = chargeText
        }
        if (!goodsPrice.isNullOrEmpty()) {
            if (goodsPrice.toInt() <= 0) {
                ToastUtil.showToast("充值金额需要大于0")
                return
            }
        }
        val map = HashMap<String, String>()
        // A missing user record sends "0" as the user ID.
        map["User_ID"] = MyApplication.application.userInfo?.id ?: "0"
        map["FinishPrice"] = goodsPrice ?: ""
        NetworkManager.post("/A_Pay/GeneralPayParamByChongZhi", map, object : JsonCallback<BaseBean<PayBean>>() {
            override fun onSuccess(t: BaseBean<PayBean>?) {
                super.onSuccess(t)
                t?.data?.payParam?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    // payV2 blocks while the payment runs, so it is called on a separate thread
                    // and only the result is passed back.
                    val runnable = Runnable {
                        val task = PayTask(this@ChargeActivity)
                        // The non-null assertion holds because the takeIf chain above already
                        // found payParam non-empty.
                        val result = task.payV2(t.data!!.payParam, true)
                        val msg = Message()
                        msg.what =  273
                        msg.obj = result
                        handler.sendMessage(msg)
                    }

                    val payThread = Thread(runnable)
                    payThread.start()
                }
            }

            override fun onError(response: Response<BaseBean<PayBean>>?) {
                super.onError(response)
            }
        })
    }

    // This Handler is built while the activity is constructed, so its callback runs on that
    // thread's looper. A result map whose "result" value is a non-empty String counts as success.
    // Anything else, including a missing map, shows the failure toast. Messages with other codes
    // are still reported as handled.
    val handler = Handler(Handler.Callback {
        if (273 ==it.what) {
            val obj = it.obj
            val resultMap = obj as? Map<String, Any>
            if (resultMap?.get("result")?.let { s ->
                    s is String && s.length > 0
                } == true) {
                ToastUtil.showToast("支付成功!")
            } else {
                ToastUtil.showToast("支付失败!")
            }
        }
        true
    })



    inner class ChargeAdapter(list: List<ChargePriceBean>) : CommonAdapter<ChargePriceBean>(this@ChargeActivity, R.layout.item_charge_price, list) {
        override fun convert(holder: BaseViewHolder, t: ChargePriceBean, position: Int) {
            holder.getView<TextView>(R.id.tv_charge_price)?.also {
                it.text = t.price
                // notifyDataSetChanged rebinds every item, so after each tap only the selected
                // item writes to et_price. A preset writes its amount and the free-entry item
                // clears the field.
                it.isSelected = position == selectIndex
                if (it.isSelected) {
                    if (t.priceInt != 0) {
                        et_price.setText("${t.priceInt}")
                    } else {
                        et_price.setText(null)
                    }
                }

                it.setOnClickListener {
                    selectIndex = position
                    this@ChargeAdapter.notifyDataSetChanged()
                    // Choosing the free-entry item makes the field focusable, clears it and opens
                    // the keyboard. Choosing any preset closes the keyboard.
                    if (selectIndex == list.size - 1) {
                        et_price.isFocusable = true
                        et_price.isFocusableInTouchMode = true
                        et_price.requestFocus()
                        et_price.setText(null)
                        showKeyboard(this@ChargeActivity, et_price)
                    } else {
                        hideKeyboard(this@ChargeActivity, et_price)
                    }
                }
            }
        }
    }

}
