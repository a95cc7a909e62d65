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
internal fun fanOf(phone: String): String = Fixtures.newUser(inviteCode = field(phone, "invitecode"))

/** The stand-in's rows of a list that belong to a user (by "user_id"). */
internal fun rows(list: String, userId: String) = synchronized(Fixtures.store) {
    Fixtures.store.list(list).map { it.asJsonObject }.filter { it["user_id"]?.asString == userId }
}

/** How many content rows (view type 0, no header or loader) a list holds. */
internal fun App.rowCount(key: String = "recycler_view"): Int =
    (view(key) as androidx.recyclerview.widget.RecyclerView).adapter!!.let { a -> (0 until a.itemCount).count { a.getItemViewType(it) == 0 } }
