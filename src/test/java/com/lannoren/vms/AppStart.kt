/*
 * Launches the app under Robolectric with native graphics and waits for "Sign in". It then prints
 * every visible text in the unmerged semantics tree and draws the window into a PNG. It checks
 * nothing beyond that wait, which throws if the text never appears.
 */
package com.lannoren.vms

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: stubs/server up, MainActivity launched against it; prints what the first screen shows
 * and writes target/screenshots/start.png. Run with `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val app = VmsAppRule()

    @Test
    fun start() {
        app.waitFor("Sign in")
        val texts = mutableListOf<String>()
        // The walk is depth-first, so texts print in tree order. A node carrying several text
        // values adds each of them.
        fun collect(node: androidx.compose.ui.semantics.SemanticsNode) {
            // the closed drawer lies left of the screen
            if (node.boundsInRoot.right > 0) node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        // Using the unmerged tree reaches texts inside merged rows as separate nodes.
        collect(app.compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("VMS Gate started against ${app.backend.container.serverUrlStore.current}; the first screen shows:")
        texts.forEach { println("  $it") }
        val root = app.compose.activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        app.compose.runOnUiThread { root.draw(Canvas(bitmap)) }
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
