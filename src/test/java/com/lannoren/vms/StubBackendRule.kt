/*
 * A JUnit rule that starts the stub server before each test and stops it after. The URL exists
 * only once start() returns, so before() writes it to the shared container's ServerUrlStore
 * afterwards.
 */
package com.lannoren.vms

import androidx.test.core.app.ApplicationProvider
import com.lannoren.vms.data.AppContainer
import com.lannoren.vms.stub.AndroidKeyStoreStandIn
import com.lannoren.vms.stub.StubServer
import org.junit.rules.ExternalResource

/** Starts stubs/server, installs the keystore stand-in and points the app's ServerUrlStore at the server. */
class StubBackendRule : ExternalResource() {
    val server = StubServer()
    val data get() = server.data
    lateinit var container: AppContainer

    override fun before() {
        AndroidKeyStoreStandIn.install()
        val url = server.start()
        container = ApplicationProvider.getApplicationContext<VmsApplication>().container
        container.serverUrlStore.set(url)
    }

    override fun after() = server.stop()
}
