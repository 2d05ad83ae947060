/*
 * Exercises the repositories of the container held by StubBackendRule against its stub server,
 * without any UI. Each test signs in through a repository and then reads back what the session
 * holds. The last test removes the server's tokens so that a later call gets 401, then checks that
 * the session is cleared and that an Unauthenticated event is emitted on sessionEvents.
 */
package com.lannoren.vms.data

import com.lannoren.vms.StubBackendRule
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.SessionEvent
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * JUnit makes a new test class instance for each test, so each test gets its own rule instance
     * and container.
     */
    @get:Rule val backend = StubBackendRule()

    @Test
    fun staffSignInStoresTheSession() = runBlocking {
        val c = backend.container
        val result = c.authRepository.login("hod@lannoren.test", "hod123", "test")
        assertTrue(result is ApiResult.Success)
        assertTrue(c.authRepository.isSignedIn)
        assertEquals("staff", c.authRepository.signedInRole)
        assertEquals("Vikram Rao", c.authRepository.signedInUserName)
        assertTrue(c.authRepository.canApproveGatePasses)
        assertTrue(c.authRepository.hasAnyStudentApprovalDesk)
        assertTrue(c.authRepository.canRequestGatePass)
    }

    @Test
    fun studentSignInStoresTheStudentSession() = runBlocking {
        val c = backend.container
        assertTrue(c.studentRepository.login("PRN1001", "student123", "test") is ApiResult.Success)
        assertTrue(c.studentRepository.isStudentAccount())
        assertTrue(c.studentRepository.isHosteller)
        assertFalse(c.studentRepository.hasConfirmedProfile)
        assertEquals("Aarav Jadhav", c.studentRepository.studentName)
    }

    @Test
    fun wrongPasswordReturnsTheServersMessage() = runBlocking {
        val result = backend.container.authRepository.login("staff@lannoren.test", "nope", "test")
        assertEquals("These credentials do not match our records.", (result as ApiResult.Error).message)
        // The code is checked as well as the message: 422 here, which is distinct from the 401
        // that the last test uses to end a session.
        assertEquals(422, result.code)
        assertFalse(backend.container.authRepository.isSignedIn)
    }

    @Test
    fun unauthorizedClearsTheSessionAndSignalsIt() = runBlocking {
        val c = backend.container
        c.authRepository.login("staff@lannoren.test", "staff123", "test")
        // UNDISPATCHED runs the collector at once, up to its suspension in first(), so it is
        // already subscribed before me() runs. If it were dispatched normally on runBlocking's
        // single thread, it could subscribe only after the event had gone out.
        val event = async(start = CoroutineStart.UNDISPATCHED) { c.sessionEvents.events.first() }
        backend.data.tokens.clear() // the server forgets the token
        val me = c.authRepository.me()
        assertEquals(401, (me as ApiResult.Error).code)
        assertEquals(SessionEvent.Unauthenticated, event.await())
        assertFalse(c.authRepository.isSignedIn)
    }
}
