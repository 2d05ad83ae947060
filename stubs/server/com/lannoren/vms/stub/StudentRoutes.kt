// Part of the stand-in for the app's backend server (see StubServer.kt): the student profile, gate pass, leave and grievance endpoints.
package com.lannoren.vms.stub

internal fun StubServer.studentRoutes() {
}
