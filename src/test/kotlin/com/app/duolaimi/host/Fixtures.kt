package com.app.duolaimi.host

import com.app.duolaimi.business.login.AccountLoginActivity
import android.content.Intent
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment

/** Test fixtures over the backend stand-in's state (the tests share one server per JVM). */
object Fixtures {
    private var next = System.nanoTime() % 100_000_000

    val store get() = AppRunner.backend.store

    /** The last verification code the stand-in "sent" to this phone. */
    fun smsCode(phone: String): String = synchronized(store) {
        store.list("smsCodes").map { it.asJsonObject }.last { it["phone"].asString == phone }["code"].asString
    }

    fun user(phone: String): JsonObject = synchronized(store) { store.find("users", "phone", phone) }

    /** A phone number nobody has used yet. */
    fun newPhone(): String = "139" + (next++ % 100_000_000).toString().padStart(8, '0')

    /**
     * A new user of the stand-in, registered over its own HTTP API with the seed inviter's code and
     * a password (or invited by [inviteCode]), so that state-changing jobs start from a known state.
     */
    fun newUser(pwd: String = "12345678", inviteCode: String = "888888"): String {
        val phone = newPhone()
        post("/DM_UserCenter/GetVerification", "Phone" to phone, "Type" to "1")
        post("/DM_UserCenter/DM_Register", "Phone" to phone, "VerifiCode" to smsCode(phone),
            "ParentInviteCode" to inviteCode, "Pwd" to pwd)
        return phone
    }

    /** Runs [block] with a row in [list] that the stand-in can't read, so that list's answers fail. */
    fun <T> withUnreadableRow(list: String, block: () -> T): T {
        val broken = com.google.gson.JsonPrimitive("broken")
        synchronized(store) { store.list(list).add(broken) }
        try {
            return block()
        } finally {
            synchronized(store) { store.list(list).remove(broken) }
        }
    }

    fun post(path: String, vararg params: Pair<String, String>): JsonObject {
        val body = okhttp3.FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val req = okhttp3.Request.Builder().url(AppRunner.backend.baseUrl() + path).post(body).build()
        okhttp3.OkHttpClient().newCall(req).execute().use {
            return com.google.gson.JsonParser().parse(it.body()!!.string()).asJsonObject
        }
    }
}

/** Logs in through the app's own login screen, as a user would, and returns to the screen before. */
fun App.login(phone: String = "13800000001", pwd: String = "12345678"): App {
    start(Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity::class.java))
    type("et_phone", phone).type("et_password", pwd).tap("iv_check").tap("btn_commit")
    check(top !is AccountLoginActivity) { "login failed: ${lastToast()}" }
    return this
}

/** From the launcher through the agreement and the guide to the main screen, as on a first start. */
fun App.toMain(): App {
    launch().tap("ll_proxy").swipe("view_pager").swipe("view_pager").tap("tv_enter")
    return this
}
