/*
 * Lets a suspended coroutine wait on a network call by acting as either an OkHttp or a Retrofit
 * callback. Each callback resumes the one shared continuation once, with a value or a failure.
 */
package app.sports

import kotlinx.coroutines.CancellableContinuation
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import retrofit2.HttpException
import retrofit2.Invocation

/** Resumes a suspended caller from either an OkHttp or a Retrofit callback. */
class ContinuationCallback(val continuation: CancellableContinuation<Any?>) : Callback, retrofit2.Callback<Any?> {
    /**
     * Unlike the OkHttp failure path, this resumes without checking whether the caller is still
     * active.
     */
    override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
        continuation.resumeWith(Result.failure(t))
    }

    override fun onFailure(call: Call, e: IOException) {
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(e))
        }

    }

    override fun onResponse(call: Call, response: Response) {
        if (continuation.isActive) {
            // The response is closed if the caller is cancelled before it takes it.
            continuation.resume(response) { _, _, _ -> response.close() }
            return
        }
        // Reached only when the caller is already cancelled, so nothing else would close this
        // response.
        response.close()
    }

    override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                continuation.resumeWith(Result.success(body))
                return
            } else {
                // Retrofit tags each request it builds with an Invocation, so the message can name
                // the interface method whose body was declared non-null.
                val invocation = call.request().tag(Invocation::class.java)!!
                val method = invocation.method()
                val declaringClass = method.declaringClass
                val message = "Response from " + declaringClass.name + "." + method.name + " was null but response body type was declared as non-null"
                continuation.resumeWith(Result.failure(KotlinNullPointerException(message)))
                return
            }
        } else {
            // Any status outside 200 to 299 becomes an HttpException that carries the response.
            continuation.resumeWith(Result.failure(HttpException(response)))
            return
        }
    }
}
