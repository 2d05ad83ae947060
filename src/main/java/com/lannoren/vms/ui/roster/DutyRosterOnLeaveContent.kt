package com.lannoren.vms.ui.roster

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Lists the staff on leave for the day, with the leave type when one is known. */
@Composable
private fun ColumnScope.DutyRosterOnLeaveContent(uiState: DutyRosterUiState) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty onLeave list leaves just the padded column; rows keep the list's order.
        for (entry in uiState.onLeave) {
            Row(
                modifier =
                    Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f gives the name all remaining width, pushing any type label to the
                // row's end.
                Text(
                    text = entry.staff.name,
                    modifier =
                        Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null typeLabel adds no second Text, so the name spans the row.
                entry.typeLabel?.let { type ->
                    Text(
                        text = type,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
