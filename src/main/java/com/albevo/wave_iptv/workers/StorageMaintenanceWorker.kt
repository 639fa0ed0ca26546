package com.albevo.wave_iptv.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.StorageMaintenance

class StorageMaintenanceWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Any exception is caught and reported as a failed result instead of escaping the worker.
     */
    override fun doWork(): Result {
        try {
            StorageMaintenance.runMaintenance(applicationContext, force = true)
            return Result.success()
        } catch (e: Exception) {
            return Result.failure()
        }
    }
}
