package com.albevo.wave_iptv.recording

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.recording.DeviceCode
import app.recording.QuickRecordingRequest
import app.recording.RecordingCreationTask
import app.recording.RecordingResult
import app.recording.SaveResult

/**
 * Creates a recording from a quick request and publishes the outcome. isSaving stays true while a
 * save runs, so a second request is not started meanwhile.
 */
class RecordingCreationViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context = application.applicationContext
    val recordingManager = DeviceCode(context)

    var isSaving: Boolean = false

    // The last outcome; the observer clears it once handled.
    val saveEvent = MutableLiveData<RecordingResult?>()

    internal suspend fun saveRecording(request: QuickRecordingRequest): SaveResult {
        return RecordingCreationTask(1, this, request).run() as SaveResult
    }

    companion object {
        @JvmStatic
        internal suspend fun createRecording(viewModel: RecordingCreationViewModel, request: QuickRecordingRequest): SaveResult {
            return viewModel.saveRecording(request)
        }
    }
}
