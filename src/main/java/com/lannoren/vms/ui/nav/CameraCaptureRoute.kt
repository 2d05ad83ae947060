package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lannoren.vms.ui.camera.CameraCaptureScreen

internal class CameraCaptureRoute(
    val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The "captured_photo" key must match what the opening screen reads. With no previous
        // entry, the photo is dropped but the pop still runs.
        CameraCaptureScreen(
            title = "Your photo",
            onCaptured = { dataUri ->
                // Hand the captured photo back to the screen that opened the camera
                navController.previousBackStackEntry?.savedStateHandle?.set("captured_photo", dataUri)
                navController.popBackStack()
            },
            onBack = { navController.popBackStack() },
        )
    }
}
