/*
 * Shows a row that lets the user choose to send a grievance anonymously, with a title and
 * explanation on the left and a switch on the right. The switch reads isAnonymous from the given
 * state and reports each toggle to the view model.
 */
package com.lannoren.vms.ui.grievance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver lets this row be called only inside a column's content, though the body
 * uses no ColumnScope member.
 */
@Composable
internal fun ColumnScope.AnonymousSwitchRow(uiState: NewGrievanceUiState, viewModel: NewGrievanceViewModel) {
    val anonymous = uiState.isAnonymous
    Row(
        modifier              = Modifier.padding(14.dp),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text all the width the switch leaves, so a long description wraps
        // instead of pushing the switch aside.
        Column(modifier = Modifier.weight(1f)) {
            Text("Send anonymously", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            // This text only displays the promise; nothing in this function hides or records the
            // sender's name.
            Text(
                "Your rector and the category owner will not see your name. " +
                "An administrator can still look it up if they have to, and that is recorded.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The Switch shows only uiState.isAnonymous, so a tap changes it only once onAnonymousChange
        // updates the state with the new value.
        Switch(checked = anonymous, onCheckedChange = viewModel::onAnonymousChange)
    }
}
