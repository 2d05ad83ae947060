package com.lannoren.vms

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lannoren.vms.ui.nav.DeepLink
import com.lannoren.vms.ui.nav.VmsNavGraph

/** The app's single activity; a tapped notification reopens it with the [DeepLink] extras. */
class MainActivity : ComponentActivity() {
    private var deepLink by mutableStateOf<DeepLink?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_VmsGate)
        super.onCreate(savedInstanceState)
        deepLink = DeepLink.fromIntent(intent)
        val container = (application as VmsApplication).container
        setContent {
            MaterialTheme {
                VmsNavGraph(container, deepLink, onDeepLinkConsumed = { deepLink = null })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        deepLink = DeepLink.fromIntent(intent)
    }
}
