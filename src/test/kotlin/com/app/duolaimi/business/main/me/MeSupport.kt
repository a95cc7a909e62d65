package com.app.duolaimi.business.main.me

import android.Manifest
import com.app.duolaimi.host.App
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the first start, logged in as [phone], to the Me tab. */
internal fun App.toMe(phone: String = "13800000001"): App = toMain().login(phone).tap("main_nav_me")

/** The user allows storage, as on the system's permission prompt. */
internal fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/** A field of the stand-in's user record. */
internal fun field(phone: String, key: String): String = synchronized(Fixtures.store) { Fixtures.user(phone)[key].asString }

/** Sets fields of a fresh user's record in the stand-in (test setup). */
internal fun set(phone: String, vararg kv: Pair<String, String>) =
    synchronized(Fixtures.store) { kv.forEach { Fixtures.user(phone).addProperty(it.first, it.second) } }

/** Registers a new user invited by [phone]; returns the new user's phone. */
internal fun fanOf(phone: String): String {
    val p = Fixtures.newPhone()
    Fixtures.post("/DM_UserCenter/GetVerification", "Phone" to p, "Type" to "1")
    Fixtures.post("/DM_UserCenter/DM_Register", "Phone" to p, "VerifiCode" to Fixtures.smsCode(p),
        "ParentInviteCode" to field(phone, "invitecode"), "Pwd" to "12345678")
    return p
}

/** The stand-in's rows of a list that belong to a user (by "user_id"). */
internal fun rows(list: String, userId: String) = synchronized(Fixtures.store) {
    Fixtures.store.list(list).map { it.asJsonObject }.filter { it["user_id"]?.asString == userId }
}

/** How many content rows (view type 0, no header or loader) a list holds. */
internal fun App.rowCount(key: String = "recycler_view"): Int =
    (view(key) as androidx.recyclerview.widget.RecyclerView).adapter!!.let { a -> (0 until a.itemCount).count { a.getItemViewType(it) == 0 } }

/**
 * Android's media store as a photo picker's answer points into it: content://media/external/images/media/<n>,
 * its file path in the _data column (test setup: Robolectric has no media store).
 */
internal class Media : android.content.ContentProvider() {
    companion object {
        private val files = ArrayList<java.io.File>()

        /** Puts a file in the store and returns its Uri. */
        fun add(file: java.io.File): android.net.Uri {
            files.add(file)
            org.robolectric.Robolectric.setupContentProvider(Media::class.java, "media")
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
