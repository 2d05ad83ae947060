// Stand-in for the Firebase Cloud Messaging client SDK (not Google's code): a plain Service whose two callbacks
// the push service would call. Under Robolectric the start and the tests play the push service by calling them.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
