/*
 * Routes activity results to callbacks: a caller reserves a request code with randomKeyForRequest,
 * stores a callback under it in sparseArray and starts the activity from this fragment, and
 * onActivityResult then runs that callback once.
 */
package com.app.duolaimi.utils

import android.content.Intent
import android.util.SparseArray

import androidx.fragment.app.Fragment

import kotlin.random.Random

class ActivityResultFragment : Fragment() {

    val sparseArray: SparseArray<(Int, Intent?) -> Unit> = SparseArray()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (sparseArray[requestCode] != null) {
            sparseArray[requestCode]?.invoke(resultCode, data)
            // Dropping the entry frees the code for reuse.
            sparseArray.remove(requestCode)
        }
    }

    fun randomKeyForRequest(): Int {
        var key = Random.nextInt(0x10000)
        if (sparseArray[key] != null) {
            // -1 means all 65536 codes are already pending.
            key = if (sparseArray.size() == 0x10000) {
                -1
            } else {
                randomKeyForRequest()
            }
        }
        return key
    }
}
