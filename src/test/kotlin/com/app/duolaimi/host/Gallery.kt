package com.app.duolaimi.host

/**
 * Android's media store as a photo picker's answer points into it: content://media/external/images/media/<n>,
 * its file path in the _data column (test setup: Robolectric has no media store).
 */
class Gallery : android.content.ContentProvider() {
    companion object {
        private val files = ArrayList<java.io.File>()

        /** Puts a file in the store and returns its Uri. */
        fun add(file: java.io.File): android.net.Uri {
            files.add(file)
            org.robolectric.Robolectric.setupContentProvider(Gallery::class.java, "media")
            return android.net.Uri.parse("content://media/external/images/media/${files.size - 1}")
        }
    }

    private fun file(uri: android.net.Uri) = files[uri.lastPathSegment!!.toInt()]
    override fun onCreate() = true
    override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        android.database.MatrixCursor(arrayOf(android.provider.MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file(uri).path)) }
    override fun openFile(uri: android.net.Uri, mode: String) =
        android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: android.net.Uri) = "image/png"
    override fun insert(uri: android.net.Uri, v: android.content.ContentValues?) = null
    override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
}
