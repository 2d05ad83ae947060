package com.lannoren.vms.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/** One entry in the navigation drawer. */
internal data class DrawerItem(val route: String, val label: String, val icon: ImageVector)
