// Kinds of CaseDispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import android.content.Context
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.core.ComponentProvider
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.remote.GrpcMetadataProvider

class CaseDispatchRunnableUnbuiltKinds(val arg1: Any?, val arg2: Any?, val arg3: Any?, val arg4: Any?, val arg5: Any?, val caseId: Int) : Runnable {
    override fun run() {
        when (caseId) {
            1 -> {
                FirestoreClient.t(arg1 as FirestoreClient, arg2 as TaskCompletionSource<*>, arg3 as Context, arg4 as ComponentProvider, arg5 as GrpcMetadataProvider)
            }
        }
    }
}
