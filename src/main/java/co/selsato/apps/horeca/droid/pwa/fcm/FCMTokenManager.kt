/*
 * Fetches the Firebase messaging token asynchronously, logs it and hands it to a callback. Also
 * stores a token in the private "fcm" preferences under the key "token".
 */
package co.selsato.apps.horeca.droid.pwa.fcm

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging

object FCMTokenManager {
    private const val TAG = "FCMTokenManager"

    /**
     * When the fetch fails, only a warning is logged and the callback is not called, so the caller
     * gets no result at all.
     */
    fun retrieveAndLogToken(callback: (String) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d(TAG, "FCM token: ${task.result}")
                callback(task.result)
            } else {
                Log.w(TAG, "Fetching the FCM token failed", task.exception)
            }
        }
    }

    fun saveToken(context: Context, token: String) {
        // apply() writes to disk in the background, so the call returns before the value is
        // persisted.
        context.getSharedPreferences("fcm", Context.MODE_PRIVATE).edit().putString("token", token).apply()
    }
}
