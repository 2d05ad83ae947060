package com.lannoren.vms.ui.presence

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lannoren.vms.ui.components.VmsTopBar

/** Who is on campus now: visitors and vendors inside, employees out on a pass, each tab with its count. */
@Composable
fun CampusPresenceScreen(
    state: CampusPresenceUiState,
    viewModel: CampusPresenceViewModel,
    onBack: () -> Unit,
    onMenu: () -> Unit,
) {
    Scaffold(topBar = { VmsTopBar(title = "Campus presence", onMenuClick = onMenu) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = state.activeTab.ordinal) {
                CampusPresenceTab.entries.forEach { tab ->
                    val count = when (tab) {
                        CampusPresenceTab.VISITORS -> state.visitorCount
                        CampusPresenceTab.VENDORS -> state.vendorCount
                        CampusPresenceTab.EMPLOYEES -> state.employeeCount
                    }
                    Tab(
                        selected = tab == state.activeTab,
                        onClick = { viewModel.onTabSelected(tab) },
                        text = { Text("${tab.label} (${count ?: "–"})") },
                    )
                }
            }
            OutlinedTextField(
                value = state.search,
                onValueChange = viewModel::onSearchChange,
                placeholder = { Text("Search name, code or mobile") },
                singleLine = true,
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
            }
            when {
                state.isLoading && state.rows.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                state.rows.isEmpty() ->
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No one to show.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    items(state.rows, key = { it.id }) { row ->
                        ListItem(
                            leadingContent = {
                                val placeholder = rememberVectorPainter(Icons.Default.Person)
                                AsyncImage(
                                    model = row.photoUrl,
                                    contentDescription = null,
                                    placeholder = placeholder,
                                    error = placeholder,
                                    fallback = placeholder,
                                    modifier = Modifier.size(40.dp).clip(CircleShape),
                                )
                            },
                            headlineContent = { Text(row.title) },
                            supportingContent = row.subtitle?.let { { Text(it) } },
                            trailingContent = row.timeLabel?.let { { Text(it, style = MaterialTheme.typography.labelSmall) } },
                        )
                    }
                }
            }
        }
    }
}
