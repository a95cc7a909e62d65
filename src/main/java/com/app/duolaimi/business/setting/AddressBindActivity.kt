/*
 * Lets the user pick a province, city and district, type a street address, and save them to the
 * server. The three region fields start from the cached user info and are replaced by whatever
 * AddressActivity returns. detailAddress comes only from the text field, so it starts null even
 * when a saved address exists. checkBindEnable gates the bind button on all four values and runs
 * again after each pick and each keystroke. On success, bindAddress copies the region into the
 * cached user info, posts an event and closes the screen.
 */
package com.app.duolaimi.business.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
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
import org.greenrobot.eventbus.EventBus

class AddressBindActivity : BaseActivity() {

    /**
     * Also read by bindAddress as the "Province" parameter, where an unset value is sent as an
     * empty string.
     */
    var selectProvince: String? = null
    var selectCity: String? = null
    var selectArea: String? = null
    private var detailAddress: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_bind)

        val userInfo = MyApplication.application.userInfo
        val province = userInfo?.province
        val city = userInfo?.city
        val down = userInfo?.down
        // The placeholder text and secondary color are used only when all three stored parts are
        // empty; if any one part is present, the else branch loads all three into the selection
        // fields.
        if (province.isNullOrEmpty() && city.isNullOrEmpty() && down.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_select_address).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textSecondColor
                )
            )
            findViewById<TextView>(R.id.tv_select_address).text =
                resources.getString(R.string.string_key61)
        } else {
            selectProvince = userInfo?.province
            selectCity = userInfo?.city
            selectArea = userInfo?.down
            findViewById<TextView>(R.id.tv_select_address).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.textMainColor
                )
            )
            findViewById<TextView>(R.id.tv_select_address).text =
                "${province.orEmpty()} ${city.orEmpty()} ${down.orEmpty()}"
        }

        findViewById<LinearLayout>(R.id.ll_bind_address).setOnClickListener {
            // Only Activity.RESULT_OK updates the selection, so a cancelled
            // pick leaves the earlier values and the button state as they were. The extras are
            // read under the keys "province", "city" and "area".
            val callback: (Int, Intent?) -> Unit = { resultCode, data ->
                if (resultCode == Activity.RESULT_OK) {
                    selectProvince = data?.getStringExtra("province")
                    selectCity = data?.getStringExtra("city")
                    selectArea = data?.getStringExtra("area")
                    findViewById<TextView>(R.id.tv_select_address).setTextColor(
                        ContextCompat.getColor(this, R.color.textMainColor)
                    )
                    findViewById<TextView>(R.id.tv_select_address).text =
                        "${selectProvince} ${selectCity} ${selectArea}"
                    checkBindEnable()
                }
            }
            // The result is delivered through a headless fragment keyed by a random request code
            var resultFragment = supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
            // The fragment is found again by its tag on later taps and added only once;
            // commitNowAllowingStateLoss attaches it synchronously so it can start the activity
            // right away.
            if (resultFragment == null) {
                resultFragment = ActivityResultFragment()
                supportFragmentManager.beginTransaction().add(resultFragment, ACTIVITY_RESULT_TAG)
                    .commitNowAllowingStateLoss()
            }
            // The callback is stored under the generated code so the fragment can hand the result
            // back to it; when the key is -1, nothing is started and the tap has no effect.
            val requestCode = resultFragment.randomKeyForRequest()
            if (requestCode != -1) {
                resultFragment.sparseArray.put(requestCode, callback)
                resultFragment.startActivityForResult(Intent(this, AddressActivity::class.java), requestCode)
            }
        }

        findViewById<EditText>(R.id.et_address).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit re-evaluates the button, so clearing the field disables it again.
                detailAddress = s?.toString()
                checkBindEnable()
            }
        })

        findViewById<Button>(R.id.btn_bind).setOnClickListener {
            bindAddress()
        }
    }

    private fun bindAddress() {
        val params = HashMap<String, String>()
        // Missing values are sent as empty strings instead of being left out of the request.
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["Province"] = selectProvince ?: ""
        params["City"] = selectCity ?: ""
        params["Down"] = selectArea ?: ""
        params["Address"] = detailAddress ?: ""
        NetworkManager.post(
            "/DM_UserCenter/UpdateAddress",
            params,
            object : JsonCallback<BaseBean<Any>>() {
                override fun onSuccess(t: BaseBean<Any>?) {
                    super.onSuccess(t)
                    ToastUtil.showToast(t?.info)
                    // Only the region is written back to the cached user info; the typed street
                    // address goes to the server but is not stored locally.
                    MyApplication.application.userInfo?.province = selectProvince
                    MyApplication.application.userInfo?.city = selectCity
                    MyApplication.application.userInfo?.down = selectArea
                    // Posted after the cache is updated and before finish(), so receivers that
                    // read userInfo see the new region.
                    EventBus.getDefault().post(MessageEvent.create("AddressChangedSuccess"))
                    finish()
                }

                override fun onError(response: Response<BaseBean<Any>>?) {
                    super.onError(response)
                }
            })
    }

    /**
     * For example, with a region picked but the detail field empty, the button stays disabled, and
     * typing one character enables it.
     */
    fun checkBindEnable() {
        findViewById<Button>(R.id.btn_bind).isEnabled =
            !selectProvince.isNullOrEmpty()
                    && !selectCity.isNullOrEmpty()
                    && !selectArea.isNullOrEmpty()
                    && !detailAddress.isNullOrEmpty()
    }
}
