/*
 * Fixed set of return-timing outcomes for a gate pass, each paired with the text, icon and colours
 * used to show it.
 */
package com.lannoren.vms.ui.student

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each entry bundles its label, icon and background and foreground colours together.
 */
enum class PunctualityState(val label: String, val icon: ImageVector, val background: Color, val foreground: Color) {
    OVERDUE("Overdue — not back yet", Icons.Default.WarningAmber, OverdueBg, OverdueFg),
    LATE("Returned late", Icons.Default.Schedule, LateBg, LateFg),
    ON_TIME("Returned on time", Icons.Default.CheckCircle, OnTimeBg, OnTimeFg),
}
