// Part of the stand-in for the app's backend server (see StubServer.kt): the admin dashboard, duty roster and security leave endpoints.
package com.lannoren.vms.stub

internal fun StubServer.securityRoutes() {
}
