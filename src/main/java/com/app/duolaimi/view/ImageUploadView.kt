/*
 * A picker widget that lets the user choose one image from storage, shows a preview, uploads it,
 * and keeps the server URL in uploadImageUrl. Tapping the empty area first finds or adds a
 * headless ActivityResultFragment and registers a callback in its sparseArray. It then asks for
 * storage permission and opens Matisse with requestCode. On RESULT_OK the callback runs
 * onImageUpload, which shows the picked image and sends the first file through
 * NetworkManager.uploadSingle; only a non-empty returned URL is stored. bindData preloads an
 * existing URL, and the close button clears the preview and the URL.
 */
package com.app.duolaimi.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.ImageUploadSingle
import com.app.duolaimi.utils.ACTIVITY_RESULT_TAG
import com.app.duolaimi.utils.ActivityResultFragment
import com.app.duolaimi.utils.AppUtil
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.getSafeItem
import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.layout_image_upload.view.*
import java.io.File

class ImageUploadView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    /**
     * Request code passed to Matisse.forResult in goSelectPhoto, so the picker result matches the
     * callback registered for it.
     */
    var requestCode = 0
    /**
     * Remote URL of the current image, or null when there is none; bindData and a successful
     * upload set it, and the close button clears it.
     */
    var uploadImageUrl:String? = null

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.layout_image_upload, this, false))

        ll_empty.setOnClickListener {
            checkForFragment()
            goSelectPhoto()
        }

        iv_close.setOnClickListener {
            ll_empty.visibility = View.VISIBLE
            iv_image.visibility = View.GONE
            iv_close.visibility = View.GONE
            uploadImageUrl = null
        }
    }

    /**
     * A null or empty url leaves the view unchanged, so this cannot reset the view to the empty
     * state.
     */
    fun bindData(url:String?){
        if(!url.isNullOrEmpty()){
            Glide.with(context).load(url).into(iv_image)
            iv_image.visibility = View.VISIBLE
            ll_empty.visibility = View.GONE
            iv_close.visibility = View.VISIBLE
            uploadImageUrl = url
        }
    }

    private fun checkForFragment(){
        // Casts context to BaseActivity, so the view must be hosted directly in one; a fragment
        // already under ACTIVITY_RESULT_TAG is reused rather than added again.
        var fragmentByTag =  (context as BaseActivity).supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
        fragmentByTag = fragmentByTag ?: attachFragment()
        //预先设置requestCode
        attachCallback(fragmentByTag)
    }

    /**
     * Commits synchronously, so the fragment is attached before the picker starts and
     * findFragmentByTag finds it on the next tap.
     */
    private fun attachFragment():ActivityResultFragment{
        //预先添加一个静默fragment
        val fragment = ActivityResultFragment()
        (context as BaseActivity).supportFragmentManager.beginTransaction()
                .add(fragment, ACTIVITY_RESULT_TAG).commitNowAllowingStateLoss()
        return fragment
    }

    private fun attachCallback(fragment: ActivityResultFragment?) {
        fragment?.apply {
            // A key of -1 from randomKeyForRequest registers no callback, so that picker result is
            // not handled here.
            requestCode = randomKeyForRequest()
            if(requestCode != -1){
                // Only RESULT_OK is acted on; a cancelled pick leaves the current image and URL as
                // they were.
                sparseArray.put(requestCode) { resultCode, data ->
                    if(resultCode == Activity.RESULT_OK){
                        onImageUpload(data)
                    }
                }
            }
        }
    }

    private fun onImageUpload(data: Intent?) {
        val results = Matisse.obtainResult(data)
        val imagesUpload by lazy {
            ArrayList<File>()
        }
        val  mergeResults = ArrayList<Uri>()
        mergeResults.clear()
        // An empty selection does nothing, keeping any previous image and URL.
        if (results.isNotEmpty()) {
            mergeResults.addAll(Matisse.obtainResult(data))
            if (!mergeResults.isNullOrEmpty()) {
                imagesUpload.clear()
                // maxSelectable(1) in goSelectPhoto limits this to one entry; each pass shows the
                // image and turns the Uri into a File through AppUtil.getRealPathFromURI.
                for (i in mergeResults.indices) {
                    val mUrl = mergeResults[i]
                    Glide.with(this).load(mUrl).into(iv_image)
                    iv_image.visibility = View.VISIBLE
                    ll_empty.visibility = View.GONE
                    iv_close.visibility = View.VISIBLE
                    val file = File(AppUtil.getRealPathFromURI(context, mUrl))
                    imagesUpload.add(file)
                }
                // Only the first file is uploaded; the preview is already visible, and
                // uploadImageUrl keeps its old value until the server replies.
                NetworkManager.uploadSingle(imagesUpload.getSafeItem(0),
                    object : JsonCallback<BaseBean<ImageUploadSingle>>() {
                        override fun onSuccess(data: BaseBean<ImageUploadSingle>?) {
                            super.onSuccess(data)
                            val imageUrl = data?.data?.imageUrl
                            // An empty URL in the response counts as failure: a toast asks the
                            // user to pick again, uploadImageUrl is unchanged, and the new preview
                            // stays on screen.
                            if(!imageUrl.isNullOrEmpty()){
                                uploadImageUrl = data?.data?.imageUrl
                            }else{
                                ToastUtil.showToast("上传失败,请重新选择!")
                            }

                        }

                        override fun onError(response: Response<BaseBean<ImageUploadSingle>>?) {
                            super.onError(response)
                        }

                    })
            }
        }
    }

    /** 跳转相册 */
    private fun goSelectPhoto() {
        // Does nothing when the view's context is not an Activity.
        if (context is Activity) {
            AndPermission.with(context as Activity).runtime()
                    .permission(Permission.Group.STORAGE)
                    .onGranted { permissions: List<String?>? ->
                        val activity = context as Activity
                        // Opens for a single image with no preview, using the request code that
                        // checkForFragment has just registered.
                        Matisse.from(activity).choose(MimeType.ofImage())
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(GlideEngine()).showPreview(false)
                                .forResult(requestCode)
                    }
                    .onDenied { permissions: List<String?>? ->
                        ToastUtil.showToast("请开启存储权限!")
                    }
                    .start()
        }
    }




}
