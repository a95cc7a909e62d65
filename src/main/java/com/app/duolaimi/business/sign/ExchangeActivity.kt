/*
 * Collects the shipping details needed to redeem one goods item and posts them as an exchange
 * request. Each text field's watcher copies its text into a matching field and re-checks whether
 * the submit button is enabled. Tapping the address row launches AddressActivity through a
 * headless result fragment, whose callback stores the returned province, city and area. The submit
 * button builds a parameter map from these fields and posts it; on success it shows the server's
 * message and closes the screen. The goods identifier is read from the launching intent under
 * "goodsId", and if it is absent an empty string is sent.
 */
package com.app.duolaimi.business.sign

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.me.address.AddressActivity
import com.app.duolaimi.utils.ACTIVITY_RESULT_TAG
import com.app.duolaimi.utils.ActivityResultFragment
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response

class ExchangeActivity : BaseActivity(){
    /**
     * Region parts returned by the address picker; down holds the picker's "area" extra and is
     * sent under the key "down".
     */
    var province: String?=null
    var city: String?=null
    var down: String?=null
    /**
     * Null until set from the intent or by a watcher; getExchange sends every null field as an
     * empty string.
     */
    private var goodsId:String?=null
    private var name:String?=null
    private var phone:String?=null
    private var addressDetail:String?=null
    private var remark:String?=null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)
        goodsId = intent.getStringExtra("goodsId")
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object :
            TextWatcherImpl() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(sequence, start, before, count)
                // Stores the live text on every keystroke, so clearing the field leaves an empty
                // string rather than null; either value fails the submit check.
                name = sequence?.toString()
                checkCommitEnable()
            }
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object :
            TextWatcherImpl() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(sequence, start, before, count)
                phone = sequence?.toString()
                checkCommitEnable()
            }
        })
        findViewById<TextView>(R.id.et_address).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val activity: FragmentActivity = this@ExchangeActivity
                // Runs when the picker returns; any result other than RESULT_OK, such as backing
                // out, leaves the previous region and label untouched.
                val callback: (Int, Intent?) -> Unit = { resultCode: Int, data: Intent? ->
                    if(Activity.RESULT_OK==resultCode){
                        province = data?.getStringExtra("province")
                        city = data?.getStringExtra("city")
                        down = data?.getStringExtra("area")
                        // The label changes if at least one part is non-empty, e.g. province "A",
                        // city "B", area "C" gives "A B C"; checkCommitEnable runs in either case
                        // so the button reflects the new values.
                        if(!province.isNullOrEmpty() || !city.isNullOrEmpty() || !down.isNullOrEmpty()){
                            findViewById<TextView>(R.id.et_address).setTextColor(ContextCompat.getColor(this@ExchangeActivity,R.color.textMainColor))
                            findViewById<TextView>(R.id.et_address).text= "$province $city $down"
                        }
                        checkCommitEnable()
                    }
                }
                // The result is delivered through a headless fragment that keeps the callback by request code
                var fragment = activity.supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
                if (fragment == null) {
                    fragment = ActivityResultFragment()
                    // Committed synchronously so the fragment is attached before
                    // startActivityForResult is called on it below; looking it up by tag first
                    // keeps a single such fragment per activity.
                    activity.supportFragmentManager.beginTransaction().add(fragment, ACTIVITY_RESULT_TAG)
                        .commitNowAllowingStateLoss()
                }
                val requestCode = fragment.randomKeyForRequest()
                // A key of -1 means no request slot was obtained, so the callback is not stored
                // and the picker is not launched.
                if (requestCode != -1) {
                    fragment.sparseArray.put(requestCode, callback)
                    val addressIntent = Intent(activity, AddressActivity::class.java)
                    fragment.startActivityForResult(addressIntent, requestCode)
                }
            }

        })
        findViewById<EditText>(R.id.et_address_detail).addTextChangedListener(object :
            TextWatcherImpl() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(sequence, start, before, count)
                addressDetail = sequence?.toString()
                checkCommitEnable()
            }
        })
        findViewById<EditText>(R.id.et_remark).addTextChangedListener(object :
            TextWatcherImpl() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(sequence, start, before, count)
                remark = sequence?.toString()
                checkCommitEnable()
            }
        })
        findViewById<Button>(R.id.btn_commit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                getExchange()
            }

        })
        // Evaluated once at start so the button begins disabled while every field is still null.
        checkCommitEnable()
    }

    private fun getExchange() {
        // Keys are the server's field names; the detailed address goes under "address", while the
        // picked region is sent in three separate keys.
        val param = HashMap<String,String>()
        param["user_id"] = MyApplication.application.userInfo?.id?:""
        param["goodid"] = goodsId?:""
        param["address"] = addressDetail?:""
        param["phone"] = phone?:""
        param["username"] = name?:""
        param["remark"] = remark?:""
        param["province"] = province?:""
        param["city"] = city?:""
        param["down"] = down?:""
        NetworkManager.post("/DM_Good/ApplyChangeGood",param,object : JsonCallback<BaseBean<Any>>(){
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                // The server's info text is shown before the screen finishes.
                ToastUtil.showToast(t?.info)
                finish()
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }

        })
    }

    /**
     * Enabled only when name, phone, detailed address and remark are all non-empty and at least
     * one of province, city or down is; a null field counts as length 0, so e.g. name "ab" with a
     * null remark keeps the button disabled.
     */
    private fun checkCommitEnable() {
        findViewById<Button>(R.id.btn_commit).isEnabled = name?.length ?:0 > 0 && phone?.length ?:0 > 0
                && (province?.length ?:0 > 0 || city?.length ?:0 > 0 || down?.length ?:0 > 0)
                && addressDetail?.length ?:0 > 0 && remark?.length ?:0 > 0
    }


}
