/*
 * Draws the small status elements under a student's gate pass: a colour-coded status badge, a
 * punctuality chip and a row of OUT/IN movement chips. Punctuality comes from the pass's overdue,
 * late-return and on-time flags, and the resulting state supplies the colours, icon and label of
 * both the punctuality chip and the IN movement chip. GateMovementRow reads the pass category to
 * decide which legs to show, then hands each leg's formatted actual and planned times to
 * MovementChip. The chips share one shape, padding and text style, so they line up when placed
 * side by side.
 */
package com.lannoren.vms.ui.student

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lannoren.vms.data.api.dto.GatePassCategory
import com.lannoren.vms.data.api.dto.StudentGatePassDto
import com.lannoren.vms.util.formatIsoDateTime

/**
 * Shared status/details UI for the student area: status badge, punctuality chip
 * and the gate movement row.
 */
val SectionRadius = RoundedCornerShape(18.dp)

// --- Punctuality palette -----------------------------------------------------
// Container/content tone pairs for the small punctuality and movement chips.
val OverdueBg = Color(0xFFFFE0E0); val OverdueFg = Color(0xFF9B1C1C)
val LateBg = Color(0xFFFFF0D6); val LateFg = Color(0xFF8A5300)
val OnTimeBg = Color(0xFFDDF3E4); val OnTimeFg = Color(0xFF1B5E33)
/**
 * Fallback pair for movement chips with no punctuality highlight; it is private because only
 * MovementChip uses it, and other files style their chips from the public pairs.
 */
private val NeutralBg = Color(0xFFECEEF1); private val NeutralFg = Color(0xFF44484F)

/**
 * The order of the branches sets precedence: an overdue pass reads as OVERDUE even if other flags
 * are set, then LATE, then ON_TIME; it returns null when no flag is true, and callers then fall
 * back to neutral styling.
 */
fun StudentGatePassDto.punctuality(): PunctualityState? = when {
    isOverdue -> PunctualityState.OVERDUE
    wasLateReturn -> PunctualityState.LATE
    wasOnTimeReturn -> PunctualityState.ON_TIME
    else -> null
}

/**
 * Every visual choice (colour, icon, text) comes from the given state, so a new state value only
 * needs those properties to render here.
 */
@Composable
fun PunctualityChip(state: PunctualityState, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.small)
            .background(state.background)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the label text next to it already says the same
        // thing.
        Icon(state.icon, null, modifier = Modifier.size(14.dp), tint = state.foreground)
        Spacer(Modifier.width(5.dp))
        Text(
            text = state.label,
            color = state.foreground,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Compact IN/OUT pipeline under a pass card: one chip per expected leg with the
 * actual-vs-planned time. Nothing when the pass has no gate movement.
 */
@Composable
fun GateMovementRow(pass: StudentGatePassDto, modifier: Modifier = Modifier) {
    // For example, a LATE_IN pass shows only the IN chip, an EARLY_EXIT pass shows only the OUT
    // chip, and every other category shows both.
    val expectsOut = pass.passCategory != GatePassCategory.LATE_IN        // late-in registers join only, no going out
    val expectsIn = pass.passCategory != GatePassCategory.EARLY_EXIT      // departures expect no return
    if (!expectsOut && !expectsIn) return

    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (expectsOut) {
            // The OUT leg always gets a null highlight, so it stays neutral; punctuality only
            // colours the return.
            MovementChip(
                icon = Icons.AutoMirrored.Filled.Logout,
                label = "OUT",
                actual = pass.actualDeparture.formatIsoDateTime(),
                planned = pass.expectedDeparture.formatIsoDateTime(),
                highlight = null,
            )
        }
        if (expectsIn) {
            MovementChip(
                icon = Icons.AutoMirrored.Filled.Login,
                label = "IN",
                actual = pass.actualReturn.formatIsoDateTime(),
                planned = pass.expectedReturn.formatIsoDateTime(),
                highlight = pass.punctuality(),
            )
        }
    }
}

@Composable
private fun MovementChip(
    icon: ImageVector,
    label: String,
    actual: String?,
    planned: String?,
    highlight: PunctualityState?,
) {
    // Bold-ish weight marks a time that really happened, while a planned time stays at normal
    // weight.
    val recorded = actual != null
    val bg = highlight?.background ?: NeutralBg
    val fg = highlight?.foreground ?: NeutralFg
    Row(
        modifier = Modifier
            .clip(MaterialTheme.shapes.small)
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(14.dp), tint = fg)
        Spacer(Modifier.width(5.dp))
        Text(label, color = fg, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.width(6.dp))
        // The text falls back in order: the actual time, then "Due " plus the planned time, then a
        // dash. For example, if actual is null and planned is "10:00", the chip shows "Due 10:00".
        Text(
            text = actual ?: planned?.let { "Due $it" } ?: "—",
            color = fg,
            fontWeight = if (recorded) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
fun StudentStatusBadge(status: String, label: String) {
    val colors = MaterialTheme.colorScheme
    // The raw status string chooses the colours, while the caller's label is what is shown; any
    // status other than the three listed, including an unknown one, gets the secondary palette.
    val (bg, fg) = when (status) {
        "approved" -> colors.primaryContainer to colors.onPrimaryContainer
        "expired", "rejected" -> colors.errorContainer to colors.onErrorContainer
        else -> colors.secondaryContainer to colors.onSecondaryContainer
    }
    Box(
        modifier = Modifier
            .clip(MaterialTheme.shapes.small)
            .background(bg)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            color = fg,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
