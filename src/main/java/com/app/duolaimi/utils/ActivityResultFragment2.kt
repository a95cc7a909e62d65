/*
 * Works like ActivityResultFragment, routing results by request code to callbacks kept in
 * sparseArray, except that a callback stays registered after it runs.
 */
package com.app.duolaimi.utils

import android.content.Intent
import android.util.SparseArray

import androidx.fragment.app.Fragment

import kotlin.random.Random

class ActivityResultFragment2 : Fragment() {

    val sparseArray: SparseArray<(Int, Intent?) -> Unit> = SparseArray()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (sparseArray[requestCode] != null) {
            // The entry is not removed, so the callback fires for each later result with this code
            // and the code stays reserved.
            sparseArray[requestCode]?.invoke(resultCode, data)
        }
    }

    fun randomKeyForRequest(): Int {
        var key = Random.nextInt(0x10000)
        if (sparseArray[key] != null) {
            key = if (sparseArray.size() == 0x10000) {
                -1
            } else {
                randomKeyForRequest()
            }
        }
        return key
    }
}
