/*
 * Boolean LiveData whose notifyChanged sets true again so that observers are notified.
 */
package com.app.duolaimi.utils

import androidx.lifecycle.MutableLiveData

class NotifyLiveData : MutableLiveData<Boolean>() {

    fun notifyChanged() {
        this.value = true
    }
}
