/*
 * Collects a name, an ID number and two card photos, then posts them for certification. Both text
 * watchers and the photo result handler update shared fields and then call checkCommitEnable. That
 * method enables the commit button only when both texts are non-empty and exactly two files are
 * held. Tapping either card image opens the same picker, which first needs storage permission and
 * returns up to two images. The first image fills the positive card and the second fills the
 * negative card. verify relies on the button rule when it indexes both files.
 */
package com.app.duolaimi.business.main.me.verify

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.REQUEST_CODE_CHOOSE
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.AppUtil
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.activity_verify.*

import java.io.File

class VerifyActivity : BaseActivity() {

	private var name: String? = null

	private var code: String? = null

	/**
	 * Cleared and refilled on each picker result, so its size matches the latest selection.
	 */
	private val imagesUpload by lazy { ArrayList<File>() }

	override fun onCreate(savedInstanceState : Bundle ?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_verify)
		et_name.addTextChangedListener(object: TextWatcherImpl() {
			override fun onTextChanged(s : CharSequence ?, start : Int, before : Int, count : Int) {
				name = s?.toString()
				checkCommitEnable()
			}
		})
		et_code.addTextChangedListener(object: TextWatcherImpl() {
			override fun onTextChanged(s : CharSequence ?, start : Int, before : Int, count : Int) {
				code = s?.toString()
				checkCommitEnable()
			}
		})
		iv_card_positive.setOnClickListener {
			goSelectPhoto()
		}
		iv_card_negative.setOnClickListener {
			goSelectPhoto()
		}
		btn_commit.setOnClickListener {
			verify()
		}
	}

	override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent ?) {
		super.onActivityResult(requestCode, resultCode, data)
		// REQUEST_CODE_CHOOSE is the request code passed to forResult in goSelectPhoto. If the picker is
		// cancelled, the earlier images and files stay as they were.
		if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
			val images = Matisse.obtainResult(data)
			val uriList = ArrayList<Uri>()
			uriList.clear()
			if (images.isNotEmpty()) {
				uriList.addAll(Matisse.obtainResult(data))
				if (uriList.isNotEmpty()) {
					imagesUpload.clear()
					// If only one image is picked, only the positive card is redrawn and the list
					// holds one file, so commit stays disabled.
					for (i in 0 until uriList.size) {
						val uri = uriList[i]
						if (i == 0) {
							Glide.with(this).load(uri).into(iv_card_positive)
						} else if (i == 1) {
							Glide.with(this).load(uri).into(iv_card_negative)
						}
						// The URI is turned into a filesystem path so the request can upload it as
						// a File.
						val path = AppUtil.getRealPathFromURI(this, uri)
						val file = File(path)
						imagesUpload.add(file)
					}
					checkCommitEnable()
				}
			}
		}
	}

	private fun verify() {
		val params = HashMap<String, Any>()
		params["user_id"] = MyApplication.getApplication().userInfo?.id ?: ""
		params["name"] = name ?: ""
		params["cardno"] = code ?: ""
		// Index 0 is the first picked image, shown on the positive card and sent as facecard.
		// Index 1 is sent as frontcard.
		params["facecard"] = imagesUpload[0]
		params["frontcard"] = imagesUpload[1]
		NetworkManager.post("/DM_UserCenter/Certification", params, object : JsonCallback < BaseBean<Any>>() {
			override fun onSuccess(t : BaseBean<Any> ?) {
				super.onSuccess(t)
				// The server's info message is shown for any parsed response. onError only defers
				// to the base callback.
				ToastUtil.showToast(t?.info)
			}

			override fun onError(response : Response<BaseBean<Any>> ?) {
				super.onError(response)
			}
		})
	}

	private fun goSelectPhoto() {
		AndPermission.with(this)
				.runtime()
				.permission(Permission.Group.STORAGE)
				.onGranted(object : Action<List<String>> {
					override fun onAction(permissions: List<String>?) {
						Matisse.from(this@VerifyActivity)
								.choose(MimeType.ofImage())
								.countable(true)
								.maxSelectable(2)
								.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
								.thumbnailScale(0.85f)
								.imageEngine(GlideEngine())
								.showPreview(false)
								.forResult(REQUEST_CODE_CHOOSE)
					}
				})
				.onDenied(object : Action<List<String>> {
					override fun onAction(permissions: List<String>?) {
						ToastUtil.showToast("请开启存储权限!")
					}
				}).start()
	}

	private fun checkCommitEnable() {
		btn_commit.isEnabled = !name.isNullOrEmpty() && !code.isNullOrEmpty() && imagesUpload.size == 2
	}

}
