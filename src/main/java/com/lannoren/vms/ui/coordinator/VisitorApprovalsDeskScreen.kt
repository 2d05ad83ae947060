package com.lannoren.vms.ui.coordinator

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import com.lannoren.vms.ui.components.DecisionPanel
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.myvisitors.ActionMode

@Composable
fun VisitorApprovalsDeskScreen(
    state: VisitorApprovalsDeskUiState,
    vm: VisitorApprovalsDeskViewModel,
    onNavigateToProfile: () -> Unit,
    onMenuClick: () -> Unit,
) {
    Scaffold(
        topBar = { VmsTopBar(title = "Visitor approvals", onMenuClick = onMenuClick, onAccountClick = onNavigateToProfile) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DeskStat("Pending", state.statsPending)
                DeskStat("Today", state.statsToday)
                DeskStat("On campus", state.statsOnCampus)
            }
            OutlinedTextField(
                value = state.search,
                onValueChange = vm::onSearchChange,
                placeholder = { Text(stringResource(R.string.my_visitors_search_placeholder)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                VisitorApprovalFilter.entries.forEach { f ->
                    FilterChip(
                        selected = state.activeFilter == f,
                        onClick = { vm.onFilterSelected(f) },
                        label = { Text(f.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            val notice = when {
                state.notPermitted -> "The visitor approvals desk is not available for your account."
                state.errorMessage != null -> state.errorMessage
                !state.isLoading && state.visitors.isEmpty() -> stringResource(R.string.my_visitors_empty)
                else -> null
            }
            notice?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            state.selectedVisitor?.let { visitor ->
                Card(Modifier.fillMaxWidth().padding(16.dp)) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(visitor.fullName, style = MaterialTheme.typography.titleMedium)
                        Text("${visitor.visitorCode} · ${visitor.statusLabel}")
                        visitor.mobile?.let { Text("${stringResource(R.string.label_mobile)}: $it") }
                        visitor.purpose?.let { Text("${stringResource(R.string.label_purpose)}: $it") }
                        visitor.host?.let { Text("Host: ${it.name}") }
                        if (visitor.status == "pending") {
                            DecisionPanel(
                                approving = state.actionMode == ActionMode.APPROVE,
                                rejecting = state.actionMode == ActionMode.REJECT,
                                reason = state.actionReason,
                                onReasonChange = vm::onReasonChange,
                                error = state.actionError,
                                busy = state.isSubmittingAction,
                                onApprove = vm::startApprove,
                                onReject = vm::startReject,
                                onConfirm = if (state.actionMode == ActionMode.APPROVE) vm::submitApprove else vm::submitReject,
                                onCancel = vm::cancelAction,
                            )
                        }
                        if (state.actionMode == null) TextButton(onClick = { vm.selectVisitor(null) }) { Text(stringResource(R.string.action_cancel)) }
                    }
                }
            }
            LazyColumn(Modifier.weight(1f)) {
                items(state.visitors, key = { it.id }) { v ->
                    ListItem(
                        headlineContent = { Text(v.fullName) },
                        supportingContent = { Text(listOfNotNull(v.visitorCode, v.purpose, v.host?.name).joinToString(" · ")) },
                        trailingContent = { Text(v.statusLabel) },
                        modifier = Modifier.clickable { vm.selectVisitor(v) },
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}

@Composable
private fun RowScope.DeskStat(label: String, value: Int?) {
    Card(Modifier.weight(1f)) {
        Column(Modifier.fillMaxWidth().padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(value?.toString() ?: "–", style = MaterialTheme.typography.titleLarge)
            Text(label, style = MaterialTheme.typography.labelMedium)
        }
    }
}
