// Stand-in for the Firebase Cloud Messaging client SDK (not Google's code): a push message's data and its
// optional notification block.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}
