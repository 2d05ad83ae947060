// Part of the stand-in for the app's backend server (see StubServer.kt): the help, visitor approvals desk and user management endpoints.
package com.lannoren.vms.stub

internal fun StubServer.coordinatorRoutes() {
}
