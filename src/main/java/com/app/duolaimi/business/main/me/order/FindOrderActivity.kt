/*
 * Lets the user type an order number and submit it to the server under their user id, and shows
 * the server's reply as a toast. The text watcher keeps `orderNum` current on every edit. The
 * search button reads that field, so it always submits whatever text was last typed. The button
 * only starts a request when the field holds at least one character.
 */
package com.app.duolaimi.business.main.me.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response

class FindOrderActivity : BaseActivity(){
    /**
     * Null until the first edit, and then always the field's full current text, so clearing the
     * field leaves an empty string here.
     */
    private var orderNum: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_order)
        findViewById<EditText>(R.id.et_number).addTextChangedListener(object: TextWatcherImpl(){
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                orderNum = s?.toString()
            }
        })

        findViewById<TextView>(R.id.tv_search).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // A null or empty number shows a prompt instead of a request. Whitespace-only
                // input still counts as non-empty and is sent.
                if(orderNum?.isNotEmpty() == true){
                    findOrder()
                }else{
                    ToastUtil.showToast("请输入订单号!")
                }
            }
        })

    }

    private fun findOrder() {

        // Both values default to an empty string, so the request is still sent with a blank
        // `user_id` when no user info is loaded.
        val params = hashMapOf<String, String>()
        val userId = MyApplication.getApplication().userInfo?.id ?: ""
        params["user_id"] = userId
        params["OrderSn"] = orderNum ?: ""
        NetworkManager.post("/DM_UserCenter/BindOrder", params, object:JsonCallback<BaseBean<Any>>(){
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                // Shows whatever `info` text the server returned, with no check of the response's
                // success status.
                ToastUtil.showToast(t?.info)

            }
            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)

            }
        })

    }
}
