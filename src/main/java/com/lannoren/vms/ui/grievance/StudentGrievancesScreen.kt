/*
 * Lists the student's grievances inside the shared student scaffold and opens a detail dialog for
 * the one held in state.selected. All data comes from the state. The screen only calls
 * viewModel.select to open the dialog with a grievance or close it with null. The dialog shows the
 * grievance's own fields first, then the timeline entries from state.timeline. A spinner is shown
 * between them while isDetailLoading is true.
 */
package com.lannoren.vms.ui.grievance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lannoren.vms.ui.student.StudentDetailRow
import com.lannoren.vms.ui.student.StudentListScaffold
import com.lannoren.vms.ui.student.StudentRequestCard
import com.lannoren.vms.ui.student.StudentStatusBadge
import com.lannoren.vms.util.formatIsoDateTime

@Composable
fun StudentGrievancesScreen(
    state: StudentGrievancesUiState,
    viewModel: StudentGrievancesViewModel,
    onNewGrievance: () -> Unit,
    onProfile: () -> Unit,
    menuClick: () -> Unit,
) {
    // The action label passed to the scaffold is null when state.canReport is false;
    // onNewGrievance is passed in both cases.
    StudentListScaffold("My Grievances", menuClick, onProfile, "New grievance".takeIf { state.canReport }, onNewGrievance) {
        item {
            // The note is styled as an error exactly when reporting is not allowed, so the same
            // note text changes colour with canReport.
            state.note?.let { GrievanceBanner(it, !state.canReport) }
            state.error?.let { GrievanceBanner(it, true) }
            // The spinner and the empty message are both gated on an empty list. A reload that
            // already has items keeps showing them, and "No grievances raised yet" never appears
            // mid-load.
            if (state.isLoading && state.grievances.isEmpty()) CircularProgressIndicator()
            if (!state.isLoading && state.grievances.isEmpty()) Text("No grievances raised yet")
        }
        // Keying by id keeps each card's identity stable when the list is reloaded or reordered.
        items(state.grievances, key = { it.id }) { g ->
            StudentRequestCard(g.title, g.status, g.statusLabel, { viewModel.select(g) }) {
                Text(listOfNotNull(g.issueCode, g.category, formatIsoDateTime(g.createdAt)).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    // The dialog lives as long as selected is non-null. Dismissing it and pressing Close both
    // clear the selection through select(null).
    state.selected?.let { g ->
        AlertDialog(
            onDismissRequest = { viewModel.select(null) },
            title = { Text(g.title) },
            text = {
                LazyColumn {
                    item {
                        StudentStatusBadge(g.status, g.statusLabel)
                        StudentDetailRow("Reference", g.issueCode)
                        // A grievance with both categories shows them as "main › sub"; if one is
                        // null, only the other appears, with no separator.
                        StudentDetailRow("Category", listOfNotNull(g.mainCategory, g.category).joinToString(" › "))
                        StudentDetailRow("What happened", g.description)
                        StudentDetailRow("With", g.assignedTo)
                        // This explanation row appears only for grievances filed anonymously.
                        if (g.isAnonymous) StudentDetailRow("Anonymous", "Your name is not shown to the rector or the category owner.")
                        g.attachmentUrl?.let { AsyncImage(it, "Photo you attached", Modifier.fillMaxWidth().height(160.dp)) }
                        // The fields above render at once from the list item, while this spinner
                        // covers only the timeline that is still loading.
                        if (state.isDetailLoading) CircularProgressIndicator()
                    }
                    // Each timeline row uses time and actor as its label and title plus comment,
                    // on separate lines, as its value.
                    items(state.timeline, key = { it.id }) { e ->
                        StudentDetailRow(
                            listOfNotNull(formatIsoDateTime(e.createdAt), e.actor).joinToString(" · "),
                            listOfNotNull(e.title, e.comment).joinToString("\n"),
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { viewModel.select(null) }) { Text("Close") } },
        )
    }
}
