package com.lannoren.vms.ui.log

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun VisitorLogScreen(
    uiState: VisitorLogUiState,
    viewModel: VisitorLogViewModel,
    onNavigateToProfile: () -> Unit,
    onMenuClick: () -> Unit,
) {
    Scaffold(topBar = { VmsTopBar(title = "Visitor Log", onMenuClick = onMenuClick, onAccountClick = onNavigateToProfile) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = uiState.search,
                onValueChange = viewModel::onSearchChange,
                placeholder = { Text(stringResource(R.string.my_visitors_search_placeholder)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                LogFilter.entries.forEach { f ->
                    FilterChip(
                        selected = uiState.activeFilter == f,
                        onClick = { viewModel.onFilterSelected(f) },
                        label = { Text(f.name.lowercase().replaceFirstChar(Char::uppercase)) },
                    )
                }
            }
            uiState.actionMessage?.let { Text(it, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.primary) }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                when {
                    uiState.isForbidden -> Text("The visitor log is not available for your account.")
                    uiState.isLoading && uiState.visitors.isEmpty() -> CircularProgressIndicator()
                    uiState.loadError != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(uiState.loadError, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = viewModel::load) { Text("Retry") }
                    }
                    uiState.visitors.isEmpty() -> Text("No visitors found.")
                    else -> LazyColumn(Modifier.fillMaxSize()) {
                        items(uiState.visitors, key = { it.id }) { v ->
                            ListItem(
                                headlineContent = { Text(v.fullName) },
                                supportingContent = { Text(listOfNotNull(v.visitorCode, v.host?.name, v.purpose).joinToString(" · ")) },
                                trailingContent = { Text(v.statusLabel) },
                                modifier = Modifier.clickable { viewModel.selectVisitor(v) },
                            )
                        }
                    }
                }
            }
        }
    }
    val visitor = uiState.selectedVisitor ?: return
    AlertDialog(
        onDismissRequest = { viewModel.selectVisitor(null) },
        title = { Text(visitor.fullName) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                listOf(
                    "Code" to visitor.visitorCode,
                    "Status" to visitor.statusLabel,
                    stringResource(R.string.label_mobile) to visitor.mobile,
                    stringResource(R.string.label_purpose) to visitor.purpose,
                    "Host" to visitor.host?.name,
                    "Department" to visitor.department?.name,
                    stringResource(R.string.label_entry) to visitor.entryAt?.replace('T', ' ')?.take(16),
                    stringResource(R.string.label_exit) to visitor.exitAt?.replace('T', ' ')?.take(16),
                ).forEach { (label, value) -> if (value != null) Text("$label: $value") }
                // Open after a revoke only when it failed: the reason shows here, not behind the dialog.
                uiState.actionMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            if (uiState.isAdmin) {
                Button(onClick = viewModel::revokeSelected, enabled = !uiState.isRevoking) { Text("Revoke pass") }
            }
        },
        dismissButton = { TextButton(onClick = { viewModel.selectVisitor(null) }) { Text(stringResource(R.string.action_ok)) } },
    )
}
