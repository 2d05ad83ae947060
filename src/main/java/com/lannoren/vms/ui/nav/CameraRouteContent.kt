/*
 * Shows the camera capture screen and maps its callbacks onto the back stack: a capture stores the
 * data URI in the previous entry's saved state and pops, while back only pops.
 */
package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.ui.camera.CameraCaptureScreen

internal class CameraRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Hands the captured photo back to the previous screen before leaving.
        val onCapture: (String) -> Unit =
            remember(navController) {
                { dataUri: String ->
                    navController.previousBackStackEntry
                        ?.savedStateHandle
                        ?.set(CAPTURED_PHOTO_KEY, dataUri)
                    // The URI is stored before popping so it is already waiting when the previous
                    // screen resumes; with no previous entry nothing is stored, but the pop still
                    // runs.
                    navController.popBackStack()
                }
            }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        CameraCaptureScreen(
            "Your photo",
            onCapture,
            onBack,
        )
    }
}
