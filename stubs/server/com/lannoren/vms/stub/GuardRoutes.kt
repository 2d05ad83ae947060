// Part of the stand-in for the app's backend server (see StubServer.kt): the guard's visitor registration and campus presence endpoints.
package com.lannoren.vms.stub

internal fun StubServer.guardRoutes() {
}
