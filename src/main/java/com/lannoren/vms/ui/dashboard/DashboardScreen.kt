/*
 * Turns a DashboardUiState into one scrolling gate dashboard and passes every tap back to the
 * caller through its callbacks, so the screen keeps no state of its own. The list is built in a
 * fixed order: a header, count tiles, the shortcut buttons, a heading for who is inside now, then
 * one row per recentActivity entry. The tiles and heading appear only when statsAvailable is set,
 * while the shortcuts and the activity rows render either way. CountTile is the only helper, and
 * it lays out one tappable count inside the shared tile row.
 */
package com.lannoren.vms.ui.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lannoren.vms.ui.components.VmsTopBar

/** Gate dashboard: on-campus counts, shortcuts and the visitors inside now. A null onOpenRegister hides that shortcut. */
@Composable
fun DashboardScreen(
    uiState: DashboardUiState,
    onRefresh: () -> Unit,
    onOpenRegister: (() -> Unit)?,
    onOpenScan: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenVisitors: () -> Unit,
    onOpenVendors: () -> Unit,
    onOpenEmployees: () -> Unit,
    onMenuClick: () -> Unit,
) {
    Scaffold(topBar = {
        VmsTopBar("Gate Dashboard", onMenuClick = onMenuClick, onAccountClick = onOpenProfile) {
            // The button is disabled while isLoading is true, so it cannot ask for another refresh
            // while the progress bar is showing.
            IconButton(onClick = onRefresh, enabled = !uiState.isLoading) { Icon(Icons.Default.Refresh, "Refresh") }
        }
    }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The welcome line, progress bar and error share one lazy item, so they scroll as a
            // block, and each shows only when its value is present: a non-blank name, a load in
            // progress, a non-null message.
            item {
                if (uiState.userName.isNotBlank()) Text("Welcome, ${uiState.userName}", style = MaterialTheme.typography.titleMedium)
                if (uiState.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            // When statsAvailable is false the whole tile row is left out. When it is true, a
            // missing count still renders, as a dash inside CountTile.
            if (uiState.statsAvailable) item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each tile opens its matching list through its own callback.
                    CountTile("Visitors on campus", uiState.visitorsOnCampus, onOpenVisitors)
                    CountTile("Vendors on campus", uiState.vendorsOnCampus, onOpenVendors)
                    CountTile("Employees out", uiState.employeesOnCampus, onOpenEmployees)
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With onOpenRegister null only the Scan button is placed, and because it has
                    // weight(1f) it then takes the full row width instead of half.
                    if (onOpenRegister != null) {
                        Button(onClick = onOpenRegister, Modifier.weight(1f)) { Icon(Icons.Default.PersonAdd, null, Modifier.padding(end = 8.dp)); Text("Register visitor") }
                    }
                    Button(onClick = onOpenScan, Modifier.weight(1f)) { Icon(Icons.Default.QrCodeScanner, null, Modifier.padding(end = 8.dp)); Text("Scan") }
                }
            }
            if (uiState.statsAvailable) {
                item { Text("Visitors inside now", style = MaterialTheme.typography.titleMedium) }
                // The empty message is skipped while loading, so the first fetch does not briefly
                // claim the campus is empty before results arrive.
                if (uiState.recentActivity.isEmpty() && !uiState.isLoading) item { Text("No visitors on campus.") }
            }
            // These rows sit outside the statsAvailable check, so they still render without their
            // heading. Keys come from id, so ids must be unique within the list for the lazy list
            // to accept them.
            items(uiState.recentActivity, key = { it.id }) { v ->
                ListItem(
                    headlineContent = { Text(v.fullName) },
                    supportingContent = {
                        Text(listOfNotNull(v.visitorCode, v.host?.let { "Meeting $it" }, v.inTime?.let { "In ${it.substringAfter('T').take(5)}" }).joinToString(" · "))
                    },
                    leadingContent = { AsyncImage(v.photoUrl, null, Modifier.size(40.dp).clip(CircleShape)) },
                )
            }
        }
    }
}

/**
 * Declared on RowScope so weight(1f) is available; the three tiles therefore split the row into
 * equal widths.
 */
@Composable
private fun RowScope.CountTile(label: String, count: Int?, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.weight(1f)) {
        Column(Modifier.padding(12.dp)) {
            // A null count shows a dash instead of a number, for example null gives "–" and 12
            // gives "12".
            Text(count?.toString() ?: "–", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}
