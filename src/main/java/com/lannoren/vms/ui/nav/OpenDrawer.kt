package com.lannoren.vms.ui.nav

import androidx.compose.material3.DrawerState

// Body of the coroutine launched by the menu button to slide the navigation drawer open.
internal suspend fun openDrawer(drawerState: DrawerState) = drawerState.open()
