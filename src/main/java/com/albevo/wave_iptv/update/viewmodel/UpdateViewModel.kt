/*
 * Exposes the shared UpdateManager's state to the UI and runs update work in viewModelScope, so
 * launched coroutines are cancelled when the view model is cleared. Construction starts three
 * UpdateViewModelTask coroutines with codes 0, 1 and 2. checkForUpdate starts one with code 3, and
 * refresh launches a SharedSuspendLambda. Status and message are read-only LiveData views of their
 * mutable fields, and eventFlow is a shared-flow view of eventChannel.
 */
package com.albevo.wave_iptv.update.viewmodel

import androidx.lifecycle.viewModelScope
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SharedSuspendLambda
import app.flow.MutableStateFlowFactory
import app.update.UpdateManager
import app.update2.UpdateViewModelTask
import coroutines.CoroutineLauncher
import kotlinx.coroutines.flow.asSharedFlow

class UpdateViewModel(application: Application) : AndroidViewModel(application) {

    @JvmField val repository = UpdateManager.getInstance(application)

    val stateFlow = repository._stateFlow

    val mutableStatus = MutableLiveData<Any>()
    @JvmField val status: LiveData<Any> = mutableStatus

    val mutableMessage = MutableLiveData<Any>()
    @JvmField val message: LiveData<Any> = mutableMessage

    val eventChannel = MutableStateFlowFactory.create(7)
    val eventFlow = eventChannel.asSharedFlow()

    init {
        // Launch the view model's background tasks
        CoroutineLauncher.launch(this.viewModelScope, null, UpdateViewModelTask(
            this,
            null,
            0
        ), 3)

        CoroutineLauncher.launch(this.viewModelScope, null, UpdateViewModelTask(
            this,
            null,
            1
        ), 3)

        CoroutineLauncher.launch(this.viewModelScope, null, UpdateViewModelTask(
            this,
            null,
            2
        ), 3)

    }

    override fun onCleared() {
        // Unbinding happens only while the repository is marked bound. Clearing the flag
        // afterwards keeps a later check on the same repository from unbinding that connection
        // again.
        if (repository.bound) {
            repository.context.unbindService(repository.connection)
            repository.bound = false
        }
    }

    fun refresh() {
        CoroutineLauncher.launch(this.viewModelScope, null, SharedSuspendLambda(
            this, null, 21
        ), 3)
    }

    fun checkForUpdate() {
        CoroutineLauncher.launch(this.viewModelScope, null, UpdateViewModelTask(
            this,
            null,
            3
        ), 3)
    }
}
