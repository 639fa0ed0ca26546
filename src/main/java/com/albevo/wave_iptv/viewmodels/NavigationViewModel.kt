/*
 * Holds a navigation destination; destination is the same MutableLiveData instance, so any holder
 * can set it.
 */
package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NavigationViewModel() : ViewModel() {
    private val mutableDestination : MutableLiveData<Any> = MutableLiveData()
    val destination : MutableLiveData<Any> = mutableDestination

    init {
        MutableLiveData<Any>()
    }
}
