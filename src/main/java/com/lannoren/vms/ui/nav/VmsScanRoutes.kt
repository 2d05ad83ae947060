package com.lannoren.vms.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.lannoren.vms.data.AppContainer

@Composable
internal fun AnimatedContentScope.vmsScanRoute(navController: NavHostController, container: AppContainer) =
    ScanComposable(navController, container)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.vmsLogRoute(navController: NavHostController, onMenu: () -> Unit, container: AppContainer) =
    VisitorLogDestination(navController, onMenu, container).run { Content(currentEntry()) }
