/*
 * Shows the admin insights held in an ExecutiveDashboardUiState as a vertically scrolling column
 * inside a pull-to-refresh container. The top-bar button and the pull gesture both call onRefresh,
 * and isLoading drives only the pull indicator. Each block renders only when its data is present:
 * the stats and status cards need non-null objects, and each trend card hides itself when its list
 * is empty. Section and Trend are stateless helpers that turn label–count pairs and trend points
 * into cards.
 */
package com.lannoren.vms.ui.executive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lannoren.vms.data.api.dto.DashboardTrendPointDto
import com.lannoren.vms.ui.components.VmsTopBar

/** The admin's insights: headline counts, visitors by status and the daily trends for the period. */
@Composable
fun ExecutiveDashboardScreen(
    uiState: ExecutiveDashboardUiState,
    onRefresh: () -> Unit,
    onOpenProfile: () -> Unit,
    onMenuClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            VmsTopBar(title = "Insights", onMenuClick = onMenuClick, onAccountClick = onOpenProfile) {
                // This button stays enabled during loading; progress appears only through the
                // pull-to-refresh indicator.
                IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, contentDescription = "Refresh") }
            }
        },
    ) { padding ->
        PullToRefreshBox(uiState.isLoading, onRefresh, Modifier.fillMaxSize().padding(padding)) {
            // PullToRefreshBox picks up the pull through nested scrolling, so its child must be
            // scrollable; verticalScroll on this Column provides that even when the content is
            // short.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The not-permitted notice does not stop the rest of the column, so any error,
                // period label or data already in the state still renders below it.
                if (uiState.notPermitted) Text("Insights are for administrators only.")
                uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                if (uiState.periodLabel.isNotEmpty()) Text(uiState.periodLabel, style = MaterialTheme.typography.titleMedium)
                // A null stats object hides the whole "At a glance" card. The nine pairs appear in
                // this listed order.
                uiState.stats?.let { s ->
                    Section("At a glance", listOf(
                        "Visitors today" to s.visitorsToday, "Visitors this period" to s.visitorsMonth,
                        "Pending visitors" to s.pendingVisitors, "Visitors on campus" to s.activeVisitors,
                        "Gate passes today" to s.gatePassesToday, "Gate passes this period" to s.gatePassesMonth,
                        "Users" to s.users, "Institutes" to s.institutes, "Campuses" to s.campuses,
                    ))
                }
                // A null distribution hides this card. Otherwise the five statuses are listed in
                // the order shown.
                uiState.visitorStatusDist?.let { d ->
                    Section("Visitors by status", listOf(
                        "Pending" to d.pending, "Approved" to d.approved, "Rejected" to d.rejected,
                        "Checked in" to d.checkedIn, "Checked out" to d.checkedOut,
                    ))
                }
                // Both trends are always passed in; Trend itself returns early and draws nothing
                // when a list is empty.
                Trend("Visitors by day", uiState.visitorTrend)
                Trend("Gate passes by day", uiState.gatePassTrend)
            }
        }
    }
}

/**
 * Draws a titled card with one row per pair, the label on the left and the count on the right.
 */
@Composable
private fun Section(title: String, rows: List<Pair<String, Int>>) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            // Each row merges its children's semantics, so accessibility services read the label
            // and its count together as one element.
            rows.forEach { (label, count) ->
                Row(Modifier.semantics(mergeDescendants = true) {}) {
                    Text(label, Modifier.weight(1f))
                    Text(count.toString(), fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Draws one bar per point, each scaled against the largest count in the list.
 */
@Composable
private fun Trend(title: String, points: List<DashboardTrendPointDto>) {
    // Returning before maxOf matters, because maxOf throws on an empty list.
    if (points.isEmpty()) return
    // The floor of 1 avoids dividing by zero. Counts 0, 0 give max 1 and two empty bars; counts 2,
    // 5, 10 give max 10 and bars at 0.2, 0.5 and 1.0.
    val max = points.maxOf { it.count }.coerceAtLeast(1)
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            points.forEach { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A fixed 72 dp label column makes every bar start at the same x position, so
                    // bar lengths can be compared across rows.
                    Text(p.label, Modifier.width(72.dp), style = MaterialTheme.typography.labelMedium)
                    // The progress lambda is the point's share of the largest count.
                    LinearProgressIndicator(progress = { p.count.toFloat() / max }, modifier = Modifier.weight(1f))
                    Text(p.count.toString(), Modifier.padding(start = 8.dp), style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
