package com.albevo.wave_iptv.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.StorageMaintenance
import work.ErrorResult

class StorageMaintenanceWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Any exception is caught and reported through ErrorResult instead of escaping the worker.
     */
    override fun doWork(): Result {
        try {
            StorageMaintenance.runMaintenance(applicationContext, forceVacuum = true)
            return Result.success()
        } catch (e: Exception) {
            return ErrorResult()
        }
    }
}
