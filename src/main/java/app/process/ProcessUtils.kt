/*
 * Reports whether the calling process is the app's main process by comparing the current process
 * name with the application's processName. From API 28 the name comes from
 * Application.getProcessName. Earlier versions call ActivityThread.currentProcessName through
 * reflection. If that throws or yields no string, the code looks up its own pid among the
 * ActivityManager's running processes. A name that stays null makes the result false.
 */
package app.process

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.app.Application
import androidx.work.Configuration
import androidx.work.Logger
import androidx.work.WorkManager

object ProcessUtils {
    init {
        Logger.tagWithPrefix("ProcessUtils")
    }

    @JvmStatic
    @SuppressLint("PrivateApi")
    fun isMainProcess(context: Context, accountInfo: Configuration): Boolean {
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            var name: String? = null
            try {
                val cls =
                    Class.forName("android.app.ActivityThread", false, WorkManager::class.java.classLoader)
                val method = cls.getDeclaredMethod("currentProcessName")
                method.isAccessible = true
                val result = method.invoke(null)
                // A result that is not a String becomes null and triggers the pid lookup below.
                name = (result as? String)
            } catch (e: Throwable) {
                // fallback below
                Logger.get()
            }
            if (name == null) {
                val pid = android.os.Process.myPid()
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val procs = am.runningAppProcesses
                name = procs?.firstOrNull { it.pid == pid }?.processName
            }
            name
        }
        return processName == context.applicationInfo.processName
    }
}
