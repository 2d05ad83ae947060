package com.lannoren.vms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** The app from its start: stubs/server up, then MainActivity launched against it. */
class VmsAppRule : TestRule {
    val backend = StubBackendRule()
    val compose = createAndroidComposeRule<MainActivity>()
    val data get() = backend.data

    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(backend).around(compose).apply(base, description)

    /** Waits (the server answers on other threads) until some node shows [text]. */
    fun waitFor(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
        compose.waitUntil(timeoutMillis) {
            // server answers resume on the main looper, which Robolectric runs only when told to
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
        }

    fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    /** Clicks [text] where it is on screen (the closed drawer, left of it, repeats the tabs). */
    fun tab(text: String, substring: Boolean = false) {
        val onScreen = hasText(text, substring) and SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0 }
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(onScreen).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(onScreen).performClick()
    }

    /** Signs in through the login screen. */
    fun signIn(identifier: String, password: String, student: Boolean = false) {
        waitFor("Sign in")
        if (student) click("Student")
        type(if (student) "Registered mobile or email" else "Email or mobile", identifier)
        type("Password", password)
        click("Sign in")
        compose.waitForIdle()
    }

    /**
     * Holds back the server's answers to requests whose address contains [part]; the returned call lets them go once
     * the app has taken in the others, and waits until the app could have taken them in too.
     */
    fun holdAnswers(part: String): () -> Unit {
        val release = CountDownLatch(1)
        backend.server.beforeAnswer = { if (part in it) release.await(20, TimeUnit.SECONDS) }
        return { settle(); release.countDown(); settle() }
    }

    /**
     * Searches [first], then [second], in the field showing [placeholder], the first answer held back until the second
     * is in; the late answer must not overwrite the list: [firstOnly], a row that only the first search finds, stays away.
     */
    fun searchWithALateFirstAnswer(placeholder: String, first: String, second: String, firstOnly: String) {
        val release = holdAnswers("search=$first")
        type(placeholder, first)
        type(first, second)
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText(firstOnly)).fetchSemanticsNodes().isEmpty()
        }
        release()
        compose.onNodeWithText(firstOnly).assertDoesNotExist()
    }

    /**
     * Picks the filter chip [first], whose answer (to the request naming [query]) is held back, then [second]; the late
     * answer must not overwrite the list: [row], which the second filter finds, stays. (A chip, not a row's badge.)
     */
    fun filterWithALateFirstAnswer(first: String, query: String, second: String, row: String) {
        val release = holdAnswers(query)
        for (chip in listOf(first, second)) compose.onNode(hasText(chip) and isSelectable()).performClick()
        waitFor(row, substring = true)
        release()
        compose.onNodeWithText(row, substring = true).assertExists()
    }

    private fun settle() {
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /** Taps the camera screen's button and answers as the camera app, with a small preview. */
    fun takePhoto() {
        click("Take photo")
        val activity = shadowOf(compose.activity)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        activity.receiveResult(activity.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
    }
}
