package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lannoren.vms.ui.camera.CameraCaptureScreen

/**
 * The grievance photo capture destination: it hands the captured data-URI back to the previous
 * destination via its SavedStateHandle, then pops.
 */
internal class CameraCaptureDestination(
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
                    // The photo is stored on the previous entry's SavedStateHandle under
                    // CAPTURED_PHOTO_KEY before popping, so the caller reads it on return. With no
                    // previous entry, the value is dropped but the pop still happens.
                    CameraCaptureScreen(
                        title = "Photo of the problem",
                        onCaptured = { dataUri ->
                            navController.previousBackStackEntry
                                ?.savedStateHandle?.set(CAPTURED_PHOTO_KEY, dataUri)
                            navController.popBackStack()
                        },
                        onBack = { navController.popBackStack() },
                    )
    }
}
