/*
 * Collects the settings for a new live hall and posts them to the server's meeting-creation
 * endpoint. Text watchers, dialog listeners and switch listeners copy each input into the
 * activity's fields as it changes, so at submit time the code reads those fields rather than the
 * views. The cover image follows one path: storage permission, then the Matisse picker, then
 * onActivityResult under REQUEST_CODE_CHOOSE, then an upload that keeps only the returned URL. commit
 * reads every field, refuses to send until the required ones are non-empty, and sends each boolean
 * as "1" or "0".
 */
package com.app.duolaimi.business.live

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TimePicker
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.REQUEST_CODE_CHOOSE
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.ImageUploadSingle
import com.app.duolaimi.utils.AppUtil
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.getSafeItem
import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.activity_live_hall_create.*
import java.io.File
import java.util.Calendar

class LiveHallCreateActivity : BaseActivity() {

    /**
     * Only the picker listeners set these strings, and they stay null until a value is accepted.
     * commit joins each date to its time with a space.
     */
    var startDate: String? = null
    var startTime: String? = null
    var endDate: String? = null
    var endTime: String? = null
    /**
     * Each flag mirrors one switch and starts false. commit turns it into a "1" or "0" parameter.
     */
    private var roomMute = false
    private var userMute = false
    private var allMute = false
    private var video = false
    private var chargeVideo = false
    private var enter = false
    private var goAway = false
    /**
     * name and pwd hold the latest EditText contents, which the text watchers keep current.
     */
    private var name: String? = null
    private var pwd: String? = null
    /**
     * Tracks whether the password is shown as plain text. It starts false, which matches masked
     * input.
     */
    private var showPwd = false
    /**
     * Set only after an upload returns a non-empty URL. commit requires it, so a cover must be
     * uploaded before the form can be submitted.
     */
    private var uploadImageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_hall_create)

        et_name.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                name = s?.toString()
            }
        })

        et_pwd.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pwd = s?.toString()
            }
        })
        // Each tap switches between masked and plain display and swaps the eye icon. The flag is
        // flipped after the branch, so it always describes the state just applied.
        iv_pwd.setOnClickListener {
            if (showPwd) {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                iv_pwd.setImageResource(R.mipmap.icon_hide_pwd)
            } else {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv_pwd.setImageResource(R.mipmap.icon_show_pwd)
            }
            showPwd = !showPwd
        }

        tv_start_date.setOnClickListener {
            // Today's year, month and day set the dialog's starting date. They also act as the
            // lower bound in checkYearMonthDay, so an earlier date is rejected with a toast and
            // startDate keeps its old value.
            val c: Calendar = Calendar.getInstance()
            val year: Int = c.get(Calendar.YEAR)
            val month: Int = c.get(Calendar.MONTH)
            val day: Int = c.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(
                this@LiveHallCreateActivity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        datePicker: DatePicker?,
                        y: Int,
                        m: Int,
                        d: Int
                    ) {
                        /** 判断是否在当前日期之前 */
                        if (checkYearMonthDay(year, month, day, y, m, d)) {
                            // Calendar months are zero-based, so one is added: month index 2 is
                            // written as 3. Neither month nor day is zero-padded.
                            startDate = "$y-${m + 1}-$d"
                            tv_start_date.text = startDate
                            // The text switches to the main color only once a valid value has been
                            // chosen.
                            tv_start_date.setTextColor(
                                ContextCompat.getColor(
                                    this@LiveHallCreateActivity,
                                    R.color.textMainColor
                                )
                            )
                        } else {
                            ToastUtil.showToast("请输入正确的日期!")
                        }
                    }
                },
                year, month, day
            ).show()
        }
        tv_start_time.setOnClickListener {
            val c = Calendar.getInstance()
            val hour = c.get(Calendar.HOUR_OF_DAY)
            val minute = c.get(Calendar.MINUTE)
            // The final true selects 24-hour mode, so h ranges from 0 to 23.
            TimePickerDialog(
                this@LiveHallCreateActivity,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(timePicker: TimePicker?, h: Int, m: Int) {
                        // Single-digit values get a leading zero, so h=9 and m=5 produce "09:05".
                        val h0 = if (h.toString().length == 1) "0$h" else h.toString()
                        val m0 = if (m.toString().length == 1) "0$m" else m.toString()
                        startTime = "$h0:$m0"
                        tv_start_time.text = startTime
                        tv_start_time.setTextColor(
                            ContextCompat.getColor(
                                this@LiveHallCreateActivity,
                                R.color.textMainColor
                            )
                        )
                    }
                }, hour, minute, true
            ).show()
        }
        // Works like the start-date picker: the picked end date is checked against today, and
        // endDate changes only when it passes.
        tv_end_date.setOnClickListener {
            val c: Calendar = Calendar.getInstance()
            val year: Int = c.get(Calendar.YEAR)
            val month: Int = c.get(Calendar.MONTH)
            val day: Int = c.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(
                this@LiveHallCreateActivity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(
                        datePicker: DatePicker?,
                        y: Int,
                        m: Int,
                        d: Int
                    ) {
                        /** 判断是否在当前日期之前 */
                        if (checkYearMonthDay(year, month, day, y, m, d)) {
                            endDate = "$y-${m + 1}-$d"
                            tv_end_date.text = endDate
                            tv_end_date.setTextColor(
                                ContextCompat.getColor(
                                    this@LiveHallCreateActivity,
                                    R.color.textMainColor
                                )
                            )
                        } else {
                            ToastUtil.showToast("请输入正确的日期!")
                        }
                    }
                },
                year, month, day
            ).show()
        }
        // Works like the start-time picker but writes endTime and its label.
        tv_end_time.setOnClickListener {
            val c = Calendar.getInstance()
            val hour = c.get(Calendar.HOUR_OF_DAY)
            val minute = c.get(Calendar.MINUTE)
            TimePickerDialog(
                this@LiveHallCreateActivity,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(timePicker: TimePicker?, h: Int, m: Int) {
                        val h0 = if (h.toString().length == 1) "0$h" else h.toString()
                        val m0 = if (m.toString().length == 1) "0$m" else m.toString()
                        endTime = "$h0:$m0"
                        tv_end_time.text = endTime
                        tv_end_time.setTextColor(
                            ContextCompat.getColor(
                                this@LiveHallCreateActivity,
                                R.color.textMainColor
                            )
                        )
                    }
                }, hour, minute, true
            ).show()
        }

        // The flags are never read back from the switches, so these listeners are the only way
        // they change.
        switch_room_mute.setOnCheckedChangeListener { _, isChecked -> roomMute = isChecked }
        switch_user_mute.setOnCheckedChangeListener { _, isChecked -> userMute = isChecked }
        switch_all_mute.setOnCheckedChangeListener { _, isChecked -> allMute = isChecked }
        switch_video.setOnCheckedChangeListener { _, isChecked -> video = isChecked }
        switch_enter.setOnCheckedChangeListener { _, isChecked -> enter = isChecked }
        switch_away.setOnCheckedChangeListener { _, isChecked -> goAway = isChecked }
        switch_charge_video.setOnCheckedChangeListener { _, isChecked -> chargeVideo = isChecked }

        // Tapping the image area starts the permission and picker flow. The commit button runs
        // validation and submission.
        fl_image.setOnClickListener { goSelectPhoto() }
        btn_commit.setOnClickListener { commit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_CHOOSE is the request code passed to forResult in goSelectPhoto. A cancelled pick
        // leaves the previous preview and uploadImageUrl unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val mResults = Matisse.obtainResult(data)
            val images = ArrayList<Uri>()
            images.clear()
            if (mResults.isNotEmpty()) {
                images.addAll(Matisse.obtainResult(data))
                // Only the first selected Uri is used, which agrees with maxSelectable(1). The let
                // block runs only when that item is non-null.
                images.getSafeItem(0)?.let {
                    // The preview loads straight from the local Uri before the upload finishes, so
                    // the picture appears even if the upload later fails.
                    Glide.with(iv_image.context).load(it).into(iv_image)
                    val file =
                        File(AppUtil.getRealPathFromURI(this@LiveHallCreateActivity, it))
                    NetworkManager.uploadSingle(
                        file,
                        object : JsonCallback<BaseBean<ImageUploadSingle>>() {
                            override fun onSuccess(t: BaseBean<ImageUploadSingle>?) {
                                super.onSuccess(t)
                                // The response counts as a success only when data and imageUrl
                                // exist and the URL is non-empty. Otherwise a toast asks the user
                                // to pick again.
                                if ((t?.data != null && t.data?.imageUrl != null) && t.data!!.imageUrl!!.isNotEmpty()) {
                                    uploadImageUrl = t.data?.imageUrl
                                } else {
                                    ToastUtil.showToast("上传失败,请重新选择!")
                                }
                            }

                            // Only the base callback runs here, so uploadImageUrl keeps whatever
                            // value it held before.
                            override fun onError(response: Response<BaseBean<ImageUploadSingle>>?) {
                                super.onError(response)
                            }
                        })
                }
            }
        }
    }

    private fun goSelectPhoto() {
        // The picker opens only after storage permission is granted. A denial shows a toast and
        // does nothing else.
        AndPermission.with(this).runtime().permission(Permission.Group.STORAGE).onGranted {
            // Configured for a single image with no preview. The result is delivered to
            // onActivityResult with REQUEST_CODE_CHOOSE.
            Matisse.from(this@LiveHallCreateActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .showPreview(false)
                .forResult(REQUEST_CODE_CHOOSE)
        }.onDenied {
            ToastUtil.showToast("请开启存储权限!")
        }.start()
    }

    private fun commit() {
        // Every text field and the uploaded URL must be non-empty. The switches are not checked
        // because their flags always hold a value.
        if (name.isNullOrEmpty()
            || startDate.isNullOrEmpty()
            || startTime.isNullOrEmpty()
            || endDate.isNullOrEmpty()
            || endTime.isNullOrEmpty()
            || pwd.isNullOrEmpty()
            || uploadImageUrl.isNullOrEmpty()
        ) {
            ToastUtil.showToast("请填写完整基本信息!")
        } else {
            val params: MutableMap<String, String> = HashMap()
            // Falls back to "0" when there is no user info or no id.
            val userID = MyApplication.getApplication().userInfo?.id?:"0"
            params["User_ID"] = userID
            // These non-null assertions hold because the check above ruled out null for each
            // field.
            params["Subject"] = name!!
            // Date and time are joined with a space, giving a date string followed by a time such
            // as "09:05".
            params["StartTime"] = "$startDate $startTime"
            params["EndTime"] = "$endDate $endTime"
            params["Password"] = pwd!!
            // Each flag is sent as "1" when on and "0" when off.
            params["Mute_Enable_Join"] = if (roomMute) "1" else "0"
            params["Allow_Unmute_Self"] = if (userMute) "1" else "0"
            params["Mute_All"] = if (allMute) "1" else "0"
            params["Host_Video"] = if (video) "1" else "0"
            params["Participant_Video"] = if (chargeVideo) "1" else "0"
            params["Play_Ivr_On_Leave"] = if (goAway) "1" else "0"
            params["Play_Ivr_On_Join"] = if (enter) "1" else "0"
            params["Page_Image"] = uploadImageUrl!!
            NetworkManager.post(
                "/TencentMeeting/CreateMetting",
                params, object : JsonCallback<BaseBean<Any>>() {
                    // The server's info message is shown as it is, and the screen stays open.
                    override fun onSuccess(t: BaseBean<Any>?) {
                        super.onSuccess(t)
                        ToastUtil.showToast(t?.info)
                    }

                    override fun onError(response: Response<BaseBean<Any>>?) {
                        super.onError(response)
                    }
                })
        }
    }

    /**
     * @param sY 开始年
     * @param sM 开始月份 比实际小1
     * @param sD 开始日期
     * @param eY 结束年
     * @param eM 结束月份 比实际小1
     * @param eD 结束日期
     */
    fun checkYearMonthDay(sY: Int, sM: Int, sD: Int, eY: Int, eM: Int, eD: Int): Boolean {
        // Compares the year, then the month, then the day, and returns at the first field that
        // decides. Equal dates return true, so today is accepted. For example, start (Y, 4, 10)
        // and end (Y, 4, 9) get as far as the day comparison and return false.
        if (eY > sY) return true
        if (eY == sY) {
            if (eM > sM) return true
            if (eM == sM) {
                if (eD >= sD) return true
            }
        }
        // Reached when the end year or month is earlier, or when the month is the same and the day
        // is earlier.
        return false
    }

}
