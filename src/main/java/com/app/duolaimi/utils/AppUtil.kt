/*
 * Helpers for sharing an image to WeChat, saving a remote image to external storage, resolving a
 * media content URI to a file path and reading the app's version name. Sharing and saving both
 * load the image asynchronously through Glide and do their work inside request listeners. Sharing
 * builds a WeChat message with a thumbnail from bmpToByteArray and an id from buildTransaction.
 * Saving first asks for storage permission, then copies Glide's downloaded file with copy.
 */
package com.app.duolaimi.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.app.duolaimi.R
import com.app.duolaimi.business.MyApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class AppUtil {

    companion object {


        @SuppressLint("CheckResult")
        fun shareImgToWx(context: Context, imageUrl: String?) {
            // submit() starts the load without a view target, so sharing happens only inside the
            // listener once the bitmap is ready.
            Glide.with(context).asBitmap().load(imageUrl).addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    // A failed load sends nothing to WeChat; returning false leaves the failure to
                    // Glide's normal handling.
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    resource?.apply {
                        val imgObj = WXImageObject(this)
                        val msg = WXMediaMessage()
                        msg.mediaObject = imgObj
                        val bmp = Bitmap.createScaledBitmap(this, 120, 120, true)
                        // Only the 120x120 scaled copy is recycled after encoding; the loaded
                        // bitmap given to WXImageObject is left as is.
                        msg.thumbData = bmpToByteArray(bmp, true)
                        val req = SendMessageToWX.Req()
                        req.transaction = buildTransaction("img")
                        req.message = msg
                        req.scene = SendMessageToWX.Req.WXSceneSession
                        // If the application holds no WeChat API instance, the request is silently
                        // dropped.
                        MyApplication.application.getWxApi()?.sendReq(req)
                    }
                    return false
                }

            }).submit()

        }

        /**
         * Encodes the bitmap as PNG into memory, where the quality of 100 has no effect because
         * PNG is lossless. A null bitmap yields an empty array. With needRecycle true the bitmap
         * is unusable afterwards.
         */
        fun bmpToByteArray(bmp: Bitmap?, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            bmp?.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle) {
                bmp?.recycle()
            }
            val result = output.toByteArray()
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Appends the current milliseconds to the type, so "img" at 1234 ms gives "img1234"; a
         * null type gives the bare time.
         */
        private fun buildTransaction(type: String?): String? {
            return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
        }


        /**
         * Reads the DATA column of the first row. Any exception, including a null cursor or an
         * empty result, returns an empty string, and the cursor is closed on every path.
         */
        fun getRealPathFromURI(context: Context, contentUri: Uri): String {
            var cursor: Cursor? = null
            var filePath = ""
            try {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                cursor = context.contentResolver.query(contentUri, proj, null, null, null)
                val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                filePath = cursor.getString(column_index)
            } catch (e: Exception) {
                filePath = ""
            } finally {
                cursor?.close()
            }
            return filePath
        }

        /**
         * Returns this package's versionName, or an empty string if the lookup throws.
         */
        fun getVerName(context: Context): String? {
            var verName = ""
            try {
                verName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return verName
        }

        /**
         * 拷贝文件
         * Runs on the caller's thread and answers whether the whole file was written.
         */
        private fun copy(source: File?, target: File?): Boolean {
            if (source == null || target == null) {
                return false
            }

            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                inputStream = FileInputStream(source)
                outputStream = FileOutputStream(target)
                // Copies in 1 KB chunks until read returns -1 at end of file, so a 2500-byte file
                // takes writes of 1024, 1024 and 452 bytes.
                val buffer = ByteArray(1024)
                var count = inputStream.read(buffer)
                while (count > 0) {
                    outputStream.write(buffer, 0, count)
                    count = inputStream.read(buffer)
                }
                // The finally block still closes both streams before this value is returned.
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * 保存图片
         */
        fun saveImage(context: Context, currentImage: String?) {
            // Null or empty image addresses are ignored without any message.
            currentImage?.apply {
                if (length > 0) {
                    // The download and copy run only after the storage group is granted; a refusal
                    // shows a toast instead.
                    AndPermission.with(context)
                            .runtime()
                            .permission(Permission.Group.STORAGE)
                            .onGranted {
                                // asFile() makes Glide download the image to its own cache and
                                // hand over that File, which is then copied out.
                                Glide.with(context).asFile().load(this).addListener(object : RequestListener<File> {
                                    override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                                        // The copy goes to a duolaimi_images folder at the top of
                                        // external storage, created on first use and named by the
                                        // current milliseconds, e.g. 1234.jpg.
                                        val sdCard = Environment.getExternalStorageDirectory()
                                        val appDir = File(sdCard, "duolaimi_images")
                                        if (!appDir.exists()) {
                                            appDir.mkdirs()
                                        }
                                        val fileName = "${System.currentTimeMillis()}.jpg"
                                        val file = File(appDir, fileName)
                                        // The file is complete before the scan broadcast and
                                        // the toast; a failed copy shows the failure instead.
                                        val copied = copy(resource, file)
                                        if (copied) context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                                        // Posting to the main looper shows the toast on the UI
                                        // thread whichever thread runs the listener.
                                        Handler(Looper.getMainLooper()).post {
                                            ToastUtil.showToast(context.getString(if (copied) R.string.string_key299 else R.string.string_key300))
                                        }
                                        // Returning true tells Glide the result is handled, so no
                                        // target receives it.
                                        return true
                                    }

                                    // A failed download shows the same message as a failed copy.
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                                        Handler(Looper.getMainLooper()).post {
                                            ToastUtil.showToast(context.getString(R.string.string_key300))
                                        }
                                        return true
                                    }
                                }).submit()
                            }.onDenied {
                                ToastUtil.showToast(context.getString(R.string.string_key173))
                            }.start()
                }
            }
        }
    }

}
