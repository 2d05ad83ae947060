/*
 * Renders the staff list held in InstituteStaffUiState and sends the user's input back: typing
 * goes to viewModel.onSearchChange and a chip tap to onFilterSelected. The screen never reads the
 * view model's state itself; it shows whatever uiState the caller passes in. A row tap hands that
 * row's UserSummaryDto to onEditStaff. At most one notice line sits above the list.
 */
package com.lannoren.vms.ui.users

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lannoren.vms.data.api.dto.UserSummaryDto
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun InstituteStaffScreen(
    uiState: InstituteStaffUiState,
    viewModel: InstituteStaffViewModel,
    onBack: () -> Unit,
    onEditStaff: (UserSummaryDto) -> Unit,
) {
    // The Scaffold's inner padding keeps the column below the top bar.
    Scaffold(topBar = { VmsTopBar(title = "Institute staff", onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The field shows uiState.search, so typed text appears only once the caller passes
            // back a state that carries it.
            OutlinedTextField(
                value = uiState.search,
                onValueChange = viewModel::onSearchChange,
                placeholder = { Text("Search name, email, phone") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp, 8.dp),
            )
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per StaffStatusFilter entry, in declaration order. Its label
                // is the lowercased name with only the first letter raised, so a constant spelled
                // FOO_BAR would read "Foo_bar".
                StaffStatusFilter.entries.forEach { f ->
                    FilterChip(
                        selected = uiState.activeFilter == f,
                        onClick = { viewModel.onFilterSelected(f) },
                        label = { Text(f.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
            // The bar and a notice can show together.
            if (uiState.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // Only one message shows, in this priority: the role block, then the error, then the
            // empty text.
            val notice = when {
                uiState.notAvailableForRole -> "Staff management is not available for your account."
                uiState.errorMessage != null -> uiState.errorMessage
                // The empty text waits until loading ends, so a first load shows only the progress
                // bar.
                !uiState.isLoading && uiState.staff.isEmpty() -> "No staff found."
                else -> null
            }
            notice?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // The weight gives the list whatever height is left, so it scrolls within the screen.
            LazyColumn(Modifier.weight(1f)) {
                // Keying rows by id keeps each row tied to its staff member across refreshes.
                // Duplicate ids would make LazyColumn throw. The subtitle joins only non-null
                // designation and email, and is empty when both are null.
                items(uiState.staff, key = { it.id }) { s ->
                    ListItem(
                        headlineContent = { Text(s.name) },
                        supportingContent = { Text(listOfNotNull(s.designation, s.email).joinToString(" · ")) },
                        trailingContent = { if (!s.isActive) Text("Inactive", color = MaterialTheme.colorScheme.error) },
                        modifier = Modifier.clickable { onEditStaff(s) },
                    )
                    HorizontalDivider()
                }
            }
        }
    }
}
