// Part of the stand-in for the app's backend server (see StubServer.kt): the scanner and visitor log endpoints.
package com.lannoren.vms.stub

internal fun StubServer.scannerRoutes() {
}
