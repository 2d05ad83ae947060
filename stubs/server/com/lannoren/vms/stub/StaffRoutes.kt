// Part of the stand-in for the app's backend server (see StubServer.kt): the staff's visitors, gate passes, institute visits and approvals endpoints.
package com.lannoren.vms.stub

internal fun StubServer.staffRoutes() {
}
