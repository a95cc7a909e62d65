/*
 * Shows a swipeable gallery of shareable images and saves the one on screen to shared storage.
 * onCreate requests the image URLs for the current user, and only a successful response with at
 * least one URL fills list and builds the pager. The save button reads the URL at the pager's
 * current position into currentImage. saveImage asks for storage permission, downloads that URL to
 * a file through Glide and copies it into a "duolaimi_images" folder. Once the copy is written it
 * asks the media scanner to index it and shows a toast; a failed copy shows the failure toast.
 */
package com.app.duolaimi.business.main.me.promote

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.PromoteBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.view.CardTransformer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class PromoteActivity : BaseActivity() {

    /**
     * Holds the image URLs in display order; the pager adapter reads its count and items from
     * here, so it is filled once, before initView runs.
     */
    private val list: ArrayList<String> by lazy {
        ArrayList()
    }

    /**
     * Set on each save click and read by saveImage; a null or empty value makes saveImage do
     * nothing.
     */
    private var currentImage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promote)
        // Starts the request before the click listener is set. Until the response arrives the
        // pager has no adapter, so a click then looks up position 0 in a still-empty list.
        getPromote()
        findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentImage = list.getSafeItem(findViewById<ViewPager>(R.id.banner).currentItem)
                saveImage()
            }

        })
    }

    private fun initView() {
        val imageViewPager = ImageViewPager()
        val cardTransformer = CardTransformer()
        // transformerType is set before the transformer is attached, so the first layout pass
        // already uses it.
        cardTransformer.transformerType = 2
        findViewById<ViewPager>(R.id.banner).setPageTransformer(true, cardTransformer)
        // Keeps every page alive: with 5 images, 5 pages are retained on each side, so swiping
        // never destroys and reloads an image.
        findViewById<ViewPager>(R.id.banner).offscreenPageLimit = list.size
        findViewById<ViewPager>(R.id.banner).adapter = imageViewPager
        // The 30 dp gap is converted to pixels because pageMargin takes pixels.
        findViewById<ViewPager>(R.id.banner).pageMargin = DensityUtil.dp2px(30F)
    }

    private fun saveImage() {
        // Both checks are needed: a null URL and an empty one each skip the permission request
        // entirely.
        if (currentImage != null && currentImage?.length!! > 0) {
            AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                        // asFile() makes Glide download the image into its cache and hand back
                        // that file instead of a bitmap. submit() runs the request without a view
                        // target, so the listener below is the only place the result arrives.
                        Glide.with(this@PromoteActivity)
                            .asFile()
                            .load(currentImage)
                            .addListener(object : RequestListener<File> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<File>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // The toast is posted to the main looper so it runs on the UI
                                    // thread whichever thread Glide calls the listener from.
                                    Handler(Looper.getMainLooper()).post(object : Runnable {
                                        override fun run() {
                                            ToastUtil.showToast(getString(R.string.string_key300))
                                        }

                                    })
                                    // Returning true tells Glide the event is handled, so the
                                    // submit target is not notified as well.
                                    return true
                                }

                                override fun onResourceReady(
                                    resource: File?,
                                    model: Any?,
                                    target: Target<File>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    val externalStorageDirectory = Environment.getExternalStorageDirectory()
                                    val parent = File(externalStorageDirectory, "duolaimi_images")
                                    if (!parent.exists()) {
                                        parent.mkdirs()
                                    }
                                    // Naming the copy after the current time in milliseconds gives
                                    // each save its own file, so saving the same image twice keeps
                                    // two copies.
                                    val fileName = "${System.currentTimeMillis()}.jpg"
                                    val dst = File(parent, fileName)
                                    // copy runs on Glide's thread, so the file is complete
                                    // before the scan broadcast and the toast; a failed copy
                                    // shows the failure instead.
                                    val copied = copy(resource, dst)
                                    // The scan broadcast asks the media scanner to index the new
                                    // file so it shows in gallery apps.
                                    if (copied) sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(dst)
                                        )
                                    )
                                    Handler(Looper.getMainLooper()).post(object : Runnable {
                                        override fun run() {
                                            ToastUtil.showToast(getString(if (copied) R.string.string_key299 else R.string.string_key300))
                                        }

                                    })
                                    return true
                                }

                            })
                            .submit()
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>?) {
                        // On denial nothing is downloaded; only a toast is shown.
                        ToastUtil.showToast(getString(R.string.string_key173))
                    }
                })
                .start()
        }
    }

    /**
     * Copies src to dst byte for byte on the caller's thread and answers whether the whole copy
     * was written; if either file is null, nothing happens.
     */
    private fun copy(src: File?, dst: File?): Boolean {
        if (src != null && dst != null) {
            var input: FileInputStream? = null
            var out: FileOutputStream? = null
            try {
                input = FileInputStream(src)
                out = FileOutputStream(dst)
                val buf = ByteArray(1024)
                var len = input.read(buf)
                // read returns -1 at end of file, which ends the loop. A 2500-byte file is
                // written in chunks of 1024, 1024 and 452 bytes before read returns -1.
                while (len > 0) {
                    out.write(buf, 0, len)
                    len = input.read(buf)
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The streams are closed in the finally block so the files are released
                // whether the copy finished or threw.
                try {
                    input?.close()
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    private fun getPromote() {
        val params = HashMap<String, String>()
        // When there is no user info or no id, an empty string is sent as user_id.
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post(
            "/DM_UserCenter/GetShareImage",
            params,
            object : JsonCallback<BaseBean<PromoteBean>>() {
                override fun onSuccess(t: BaseBean<PromoteBean>?) {
                    super.onSuccess(t)
                    // A null body, null data or an empty list ends here, so initView never runs
                    // and the pager stays without an adapter.
                    if (t?.data?.list.isNullOrEmpty()) {
                        return
                    }
                    // The non-null assertion holds because the check above has already returned on
                    // a null or empty list.
                    list.addAll(t?.data?.list!!)
                    initView()
                }
            }
        )
    }

    /**
     * Pager adapter that uses each page's inflated view as its key object, so instantiateItem,
     * isViewFromObject and destroyItem all work on the same view instance.
     */
    private inner class ImageViewPager : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View) {
                container.removeView(obj)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val url = list.getSafeItem(position)
            val contentView = layoutInflater.inflate(R.layout.item_promote_page, container, false)
            with(contentView) {
                val imageView = findViewById<ImageView>(R.id.image)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(this@PromoteActivity).load(url).placeholder(R.drawable.shape_image_holder).into(imageView)
                container.addView(this)
            }
            return contentView
        }

        /**
         * Matches by identity with the object that instantiateItem returned, which is the page
         * view itself.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return (view == obj)
        }

        /**
         * The count comes from the live list, which is already filled before this adapter is
         * attached in initView.
         */
        override fun getCount(): Int {
            return list.size
        }

    }

}
