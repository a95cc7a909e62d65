/*
 * Extension functions that build an explicit Intent for activity type T, let an optional lambda
 * fill it, and start it from a Context, Activity or Fragment. The callback variants share one
 * ActivityResultFragment per activity, found or added under ACTIVITY_RESULT_TAG. They reserve a
 * random request code on it, store the callback there, and start the activity through that
 * fragment so its onActivityResult can call back.
 */
package com.app.duolaimi.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/*------------------------ 简化Activity之间的跳转 -----------------------*/
const val ACTIVITY_RESULT_TAG = "activity_result"

inline fun <reified T : Activity> Context.goToActivity() {
    startActivity(Intent(this, T::class.java))
}

/**
 * extra runs before startActivity, so any extras or flags it adds are sent.
 */
inline fun <reified T : Activity> Context.goToActivity(extra: (Intent) -> Unit) {
    val intent = Intent(this, T::class.java)
    extra.invoke(intent)
    startActivity(intent)
}

/**
 * The result comes back to this activity's own onActivityResult with requestCode.
 */
inline fun <reified T : Activity> Activity.goToActivityForResult(requestCode: Int) {
    startActivityForResult(Intent(this, T::class.java), requestCode)
}

inline fun <reified T : Activity> Activity.goToActivityForResult(requestCode: Int, extra: (Intent) -> Unit) {
    val intent = Intent(this, T::class.java)
    extra.invoke(intent)
    startActivityForResult(intent, requestCode)
}

inline fun <reified T : Activity> Fragment.goToActivity() {
    startActivity(Intent(context, T::class.java))
}

inline fun <reified T : Activity> Fragment.goToActivity(extra: (Intent) -> Unit) {
    val intent = Intent(context, T::class.java)
    extra.invoke(intent)
    startActivity(intent)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(requestCode: Int) {
    startActivityForResult(Intent(context, T::class.java), requestCode)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(requestCode: Int, extra: (Intent) -> Unit) {
    val intent = Intent(context, T::class.java)
    extra.invoke(intent)
    startActivityForResult(intent, requestCode)
}

inline fun <reified T : Activity> Fragment.goToActivityForResult(
    noinline extra: ((Intent) -> Unit)? = null,
    noinline result: (Int, Intent?) -> Unit
) {
    // With no host activity, nothing starts and result is never called.
    val activity = activity ?: return
    activity.apply {
        var activityResultFragment =
            supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment

        if (activityResultFragment == null) {
            activityResultFragment = ActivityResultFragment()
            // commitNowAllowingStateLoss attaches the fragment at once, so it can start activities
            // below, even after state has been saved.
            supportFragmentManager.beginTransaction().add(activityResultFragment, ACTIVITY_RESULT_TAG)
                .commitNowAllowingStateLoss()
        }

        val key = activityResultFragment.randomKeyForRequest()
        // If every code is pending, nothing starts and result is never called.
        if (key != -1) {
            activityResultFragment.sparseArray.put(key, result)
            val intent = Intent(this, T::class.java)
            extra?.invoke(intent)
            // Starting from the helper fragment sends the result to its onActivityResult, which
            // looks up key.
            activityResultFragment.startActivityForResult(intent, key)
        }
    }
}

/**
 * Same flow as the Fragment variant, using this activity's own fragment manager.
 */
inline fun <reified T : Activity> FragmentActivity.goToActivityForResult(
    noinline extra: ((Intent) -> Unit)? = null,
    noinline result: (Int, Intent?) -> Unit
) {
    var activityResultFragment =
        supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment

    if (activityResultFragment == null) {
        activityResultFragment = ActivityResultFragment()
        supportFragmentManager.beginTransaction().add(activityResultFragment, ACTIVITY_RESULT_TAG)
            .commitNowAllowingStateLoss()
    }

    val key = activityResultFragment.randomKeyForRequest()
    if (key != -1) {
        activityResultFragment.sparseArray.put(key, result)
        val intent = Intent(this, T::class.java)
        extra?.invoke(intent)
        activityResultFragment.startActivityForResult(intent, key)
    }
}
