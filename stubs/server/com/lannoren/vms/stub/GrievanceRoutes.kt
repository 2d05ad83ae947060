// Part of the stand-in for the app's backend server (see StubServer.kt): the grievance inbox and student approval desk endpoints.
package com.lannoren.vms.stub

internal fun StubServer.grievanceRoutes() {
}
