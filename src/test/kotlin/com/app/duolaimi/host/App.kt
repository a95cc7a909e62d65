package com.app.duolaimi.host

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lzy.okgo.OkGo
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The host's part of running the app under Robolectric: starts activities as Android would,
 * follows the ones the app starts, runs the main looper until the network is quiet, prints what
 * the screen shows, and does what a finger would (tap, type, back).
 */
class App {
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    init {
        // a new test (a new Application) starts without the screens an earlier test left on the bus
        val app = RuntimeEnvironment.getApplication()
        if (lastApplication !== app) {
            lastApplication = app
            org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        }
    }

    private val stopped = HashSet<Activity>()
    private var toasts = ShadowToast.shownToastCount()
    val outside = ArrayList<Intent>()
    val top: Activity get() = stack.last().first.get()

    /** Starts the manifest's launcher activity, as the launcher would. */
    fun launch(): App {
        stack.clear()
        val app = RuntimeEnvironment.getApplication()
        // the user allows what the app asks for on the system's permission prompts
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        push(intent, -1)
        return settle()
    }

    fun start(intent: Intent): App { push(intent, -1); return settle() }

    private fun push(intent: Intent, requestCode: Int) {
        val pm = RuntimeEnvironment.getApplication().packageManager
        val name = intent.component?.className ?: pm.resolveActivity(intent, 0)?.activityInfo?.name
        val cls = name?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls)) { outside.add(intent); return }
        // the screen below goes to the background, as on a device
        stack.lastOrNull()?.first?.let { it.pause().stop(); stopped.add(it.get()) }
        @Suppress("UNCHECKED_CAST")
        stack.add(Robolectric.buildActivity(cls as Class<Activity>, intent).setup() to requestCode)
    }

    /** Runs the main looper (and the clock by [ms]) until no request runs and no task waits for ~90 ms (background work such as a permission check included). */
    fun settle(ms: Long = 0): App {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms))
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher()
        val end = System.currentTimeMillis() + 15_000
        var quiet = 0
        while (quiet < 6 && System.currentTimeMillis() < end) {
            looper.idle()
            follow()
            quiet = if (dispatcher.runningCallsCount() == 0 && looper.isIdle) quiet + 1 else 0
            Thread.sleep(15)
        }
        return this
    }

    private fun follow() {
        while (stack.isNotEmpty()) {
            val next = shadowOf(top).nextStartedActivityForResult ?: break
            push(next.intent, next.requestCode)
        }
        // finished screens go, wherever they stand; the one that comes to the top is resumed
        var i = stack.size - 1
        var topGone = false
        while (i >= 0) {
            val (done, code) = stack[i]
            val act = done.get()
            if (act.isFinishing || act.isDestroyed) {
                val wasTop = i == stack.size - 1
                stack.removeAt(i)
                if (!act.isDestroyed) (if (wasTop && act !in stopped) done.pause().stop() else done).destroy()
                stopped.remove(act)
                if (wasTop) {
                    topGone = true
                    if (code >= 0 && i > 0) shadowOf(stack[i - 1].first.get()).receiveResult(act.intent, shadowOf(act).resultCode, shadowOf(act).resultIntent)
                }
            }
            i--
        }
        if (topGone && stack.isNotEmpty() && top in stopped) {
            stopped.remove(top)
            stack.last().first.restart().resume()
        }
    }

    /** Answers the last outside screen (a picker) with a result, as that app would. */
    fun answer(data: Intent?, resultCode: Int = Activity.RESULT_OK): App {
        val started = outside.removeAt(outside.size - 1)
        shadowOf(top).receiveResult(started, resultCode, data)
        return settle()
    }

    /** The screen's popup windows (PopupWindow), the last shown first. */
    private fun popups(): List<View> {
        val token = top.window.decorView.applicationWindowToken
        return WindowManagerGlobal.getInstance().windowViews.filter {
            it.javaClass.name == "android.widget.PopupWindow\$PopupDecorView" && it.isShown && (it.layoutParams as WindowManager.LayoutParams).token == token
        }.reversed()
    }

    private fun roots(): List<View> {
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        return popups() + dialogs.reversed() + listOf(top.window.decorView)
    }

    private fun walk(v: View, out: MutableList<View>) {
        if (v.visibility != View.VISIBLE) return
        out.add(v)
        if (v !is ViewGroup) return
        // in a FrameLayout a later child with an opaque background covering it all hides the earlier ones
        val from = if (v !is android.widget.FrameLayout) 0 else (v.childCount - 1 downTo 0).firstOrNull { i ->
            val c = v.getChildAt(i)
            c.visibility == View.VISIBLE && c.background?.opacity == android.graphics.PixelFormat.OPAQUE &&
                c.width == v.width && c.height == v.height
        } ?: 0
        // a pager's page (or a sideways list's row) that lies beside the screen does not show
        // (a pager's own move to its current page ends on a device's next frames)
        val x = if (v is ViewPager) v.currentItem * (v.width + v.pageMargin) else v.scrollX
        for (i in from until v.childCount) {
            val c = v.getChildAt(i)
            if (v.width > 0 && c.right > c.left && (c.right <= x || c.left >= x + v.width)) continue
            walk(c, out)
        }
    }

    private fun views(): List<View> = roots().flatMap { r -> ArrayList<View>().also { walk(r, it) } }

    fun idName(v: View): String? =
        if (v.id == View.NO_ID) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    /** Finds the [index]th (from 0) visible view by id name or by its text, topmost popup or dialog first. */
    fun find(key: String, index: Int = 0): View? {
        val all = views()
        return sequenceOf<(View) -> Boolean>({ idName(it) == key }, { it is TextView && it.text?.toString() == key },
            { it is TextView && it.text?.toString()?.contains(key) == true })
            .map { all.filter(it) }.firstOrNull { it.isNotEmpty() }?.getOrNull(index)
    }

    fun view(key: String, index: Int = 0): View = find(key, index) ?: error("no view '$key'${if (index > 0) " $index" else ""} on ${top.javaClass.simpleName}\n${screen()}")

    /** Taps the view (or its nearest clickable parent); a disabled one takes the touch and does nothing. */
    fun tap(key: String, index: Int = 0): App {
        var v: View? = view(key, index)
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view(key, index)).let { if (it.isEnabled) it.performClick() }
        return settle()
    }

    fun type(key: String, text: String): App {
        (view(key) as EditText).setText(text)
        return settle()
    }

    /** Closes the popup or dialog on top (the popup takes the back key), or presses back. */
    fun back(): App {
        val popup = popups().firstOrNull()
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        if (popup != null) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) popup.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        else if (dialog != null) dialog.cancel() else top.onBackPressed()
        return settle()
    }

    /**
     * Moves a list on by [screens] screenfuls (by default a fling to its end), as a finger would: the
     * rows it passes bind (the loader at the end asks for the next page), and what the list can't
     * take the views holding it take (nested scrolling).
     */
    fun scroll(key: String, screens: Int = 500): App {
        var n = 0
        for (v in generateSequence(view(key)) { it.parent as? View })
            while (n < screens && v.canScrollVertically(1)) { v.scrollBy(0, maxOf(v.height, 100)); n++ }
        return settle()
    }

    /** Sets the open date (yyyy-mm-dd) or time (hh:mm) picker and taps its OK, as a finger on its wheels would. */
    fun set(value: String): App {
        val d = dialogs().lastOrNull { it is DatePickerDialog || it is TimePickerDialog } as AlertDialog? ?: error("no date or time picker open")
        val n = value.split('-', ':').map { it.trim().toInt() }
        if (d is DatePickerDialog) d.updateDate(n[0], n[1] - 1, n[2]) else (d as TimePickerDialog).updateTime(n[0], n[1])
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return settle()
    }

    /** Presses the soft keyboard's action key in a field: the field's editor action, else Enter, as the keyboard sends it. */
    fun enter(key: String): App {
        val field = view(key) as EditText
        field.requestFocus()
        field.onEditorAction(field.imeOptions and EditorInfo.IME_MASK_ACTION)
        return settle()
    }

    /** Taps the [index]th link (clickable span) in a text, as a finger on that word would. */
    fun link(key: String, index: Int = 0): App {
        val tv = view(key) as TextView
        val spans = (tv.text as android.text.Spanned).getSpans(0, tv.text.length, android.text.style.ClickableSpan::class.java)
        spans[index].onClick(tv)
        return settle()
    }

    /** Swipes a ViewPager one page on. */
    fun swipe(key: String): App {
        val pager = view(key) as ViewPager
        pager.currentItem = pager.currentItem + 1
        return settle()
    }

    fun text(key: String): String = (view(key) as TextView).text.toString()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** What the screen shows: the screen's name, dialogs, each visible text with its view id, new toasts. */
    fun screen(): String {
        val sb = StringBuilder("== ${top.javaClass.simpleName}")
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { sb.append(" + ${it.javaClass.simpleName}") }
        repeat(popups().size) { sb.append(" + PopupWindow") }
        sb.append('\n')
        for (v in views()) {
            val id = idName(v)
            val text = (v as? TextView)?.let { t -> t.text?.toString()?.takeIf { it.isNotBlank() } ?: (t as? EditText)?.hint?.let { "($it)" } }
            if (text != null) sb.append("  ${id ?: "-"}: ${text.replace('\n', ' ')}\n")
            else if (id != null && v.isClickable) sb.append("  ${id} [${v.javaClass.simpleName}]\n")
        }
        if (ShadowToast.shownToastCount() > toasts) { sb.append("  toast: ${lastToast()}\n"); toasts = ShadowToast.shownToastCount() }
        outside.lastOrNull()?.let { sb.append("  outside: ${it.action} ${it.data ?: it.type ?: ""}\n") }
        return sb.toString()
    }

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    companion object {
        private var lastApplication: Any? = null
    }
}
