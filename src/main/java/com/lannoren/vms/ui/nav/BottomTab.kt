package com.lannoren.vms.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One bottom navigation tab. [navigateTo] is the route to navigate to and defaults to [route].
 */
internal data class BottomTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val navigateTo: String = route,
)
