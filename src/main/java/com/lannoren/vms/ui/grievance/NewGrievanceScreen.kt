/*
 * Renders the form for raising a grievance from a NewGrievanceUiState snapshot. Every edit and
 * action goes either to a NewGrievanceViewModel method or to the onAddPhoto, onBack and onDone
 * callbacks, so the screen keeps no form state of its own beyond scroll position. Before the form
 * appears, the screen checks in order whether metadata is loading, whether loading failed
 * (offering a retry), and whether reporting is allowed. Once uiState.created is set, a
 * confirmation screen showing the issue code replaces the form. The bottom card explains the
 * routing and hosts the anonymity switch row.
 */
package com.lannoren.vms.ui.grievance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lannoren.vms.ui.components.VmsTopBar
import com.lannoren.vms.ui.student.SectionRadius

/**
 * Entry composable for the grievance form; it reads uiState on each recomposition and writes
 * nothing back directly, delegating every change to viewModel or the callbacks.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NewGrievanceScreen(
    uiState: NewGrievanceUiState,
    viewModel: NewGrievanceViewModel,
    onDone: () -> Unit,
    onBack: () -> Unit,
    onAddPhoto: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A created grievance takes priority over every other flag, so a set created shows the
    // confirmation even if isLoadingMeta or an error is also set.
    if (uiState.created != null) {
        GrievanceSubmittedScreen(
            uiState = uiState,
            onDone = onDone,
            modifier = modifier,
        )
        // The early return keeps the form Scaffold from composing alongside the confirmation
        // screen; without it both would be emitted into the same parent.
        return
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            VmsTopBar("Raise a Grievance", onBack)
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // Only the first true branch renders. For example, with isLoadingMeta true and
            // metaError set, only the spinner shows and the error waits until loading is false.
            when {
                uiState.isLoadingMeta -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }

                // The metaError string is shown as-is in an error banner, and Retry calls loadMeta
                // again with no arguments.
                uiState.metaError != null -> {
                    GrievanceBanner(uiState.metaError, true)
                    OutlinedButton(onClick = viewModel::loadMeta) { Text("Retry") }
                }

                // When reporting is not allowed, the server-provided note is preferred and the
                // fixed fallback text is used only when note is null; no form fields are shown in
                // this case.
                !uiState.canReport -> {
                    GrievanceBanner(
                        uiState.note ?: "Grievances cannot be raised yet. Please contact the hostel office.",
                        true,
                    )
                }

                else -> {
                    // When hostel is null, both the label and its 8dp spacer are skipped, so the
                    // category heading moves up.
                    uiState.hostel?.let { label ->
                        Text(
                            text = "Your hostel: $label",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(8.dp))
                    }

                    Text("What is it about?", style = MaterialTheme.typography.labelLarge)
                    Spacer(Modifier.height(6.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A chip is selected only when its id equals mainCategoryId. If no
                        // option matches, none is highlighted.
                        uiState.categories.forEach { option ->
                            FilterChip(
                                selected = uiState.mainCategoryId == option.id,
                                onClick = { viewModel.onMainCategorySelected(option.id) },
                                label = { Text(option.name) },
                            )
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    Text("Choose the closest match", style = MaterialTheme.typography.labelLarge)
                    Spacer(Modifier.height(6.dp))
                    // Selection here uses == on the whole subcategory object, so a chip highlights
                    // only if the stored subcategory equals that list element under the type's
                    // equality.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Subcategory chips compare against subcategory, separate from the main
                        // category selection above.
                        uiState.subcategories.forEach { match ->
                            FilterChip(
                                selected = uiState.subcategory == match,
                                onClick = { viewModel.onSubcategorySelected(match) },
                                label = { Text(match.name) },
                            )
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    Text("Title", style = MaterialTheme.typography.labelLarge)
                    // The title is a controlled field: each keystroke goes to onTitleChange, and
                    // the field shows whatever uiState.title holds after that, so ignoring the
                    // change in the view model would freeze the text.
                    OutlinedTextField(
                        value = uiState.title,
                        onValueChange = viewModel::onTitleChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        placeholder = { Text("Kitchen diet") },
                        singleLine = true,
                    )

                    Spacer(Modifier.height(12.dp))
                    Text("What happened?", style = MaterialTheme.typography.labelLarge)
                    // minLines = 4 sets the starting height only; the field is not single-line, so
                    // it grows with longer text and the column scrolls.
                    OutlinedTextField(
                        value = uiState.description,
                        onValueChange = viewModel::onDescriptionChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        placeholder = { Text("Details your rector should know") },
                        minLines = 4,
                    )

                    Spacer(Modifier.height(16.dp))
                    // photoDataUri alone decides between the add button and the preview; "Change
                    // photo" below reuses onAddPhoto, so both paths go through the same picker
                    // callback.
                    if (uiState.photoDataUri == null) {
                        OutlinedButton(onClick = onAddPhoto) {
                            Text("Add photo (optional)")
                        }
                    } else {
                        // Coil's AsyncImage loads the stored photoDataUri into a fixed 180dp-tall,
                        // full-width box.
                        AsyncImage(
                            model = uiState.photoDataUri,
                            contentDescription = "Photo you attached",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(180.dp),
                        )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            TextButton(onClick = onAddPhoto) { Text("Change photo") }
                            // Remove calls the view model directly rather than a callback, so
                            // clearing the photo is a pure state change with no picker involved.
                            TextButton(onClick = viewModel::removePhoto) { Text("Remove") }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = SectionRadius,
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        ),
                    ) {
                        GrievanceRoutePreviewContent(uiState = uiState, viewModel = viewModel)
                    }

                    // The two banners are independent, so a validation error and a submit error
                    // can show together, validation first.
                    uiState.validationError?.let { GrievanceBanner(it, true) }
                    uiState.submitError?.let { GrievanceBanner(it, true) }

                    Spacer(Modifier.height(16.dp))
                    // Disabling the button while isSubmitting is true stops a second tap from
                    // calling submit again before the first call finishes.
                    Button(
                        onClick = viewModel::submit,
                        enabled = !uiState.isSubmitting,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Label precedence: isSubmitting wins over the photo check, so a
                        // submission with a photo reads "Submitting…" until isSubmitting clears.
                        Text(
                            when {
                                uiState.isSubmitting -> "Submitting…"
                                uiState.photoDataUri != null -> "Submit complaint with photo"
                                else -> "Submit complaint"
                            },
                        )
                    }
                    Spacer(Modifier.height(32.dp))
                }
            }
        }
    }
}

/**
 * Confirmation view shown after a successful submit; its top bar has no navigation action, so the
 * Done button calling onDone is the only exit it provides.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GrievanceSubmittedScreen(
    uiState: NewGrievanceUiState,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This guard returns before any UI is emitted when created is null; the caller checks created
    // first, so from that path the guard does not trigger.
    val grievance = uiState.created ?: return
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(title = { Text("Submitted") })
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // contentDescription = null marks the check icon as decorative, so accessibility
            // services skip it and read the issue code and message instead.
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(16.dp))
            // issueCode is the only value taken from the created grievance that this screen shows.
            Text(grievance.issueCode, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                "Your hostel rector will review it and pass it to the right person. " +
                    "You can follow it from the Grievances list.",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            Button(onClick = onDone, modifier = Modifier.fillMaxWidth()) {
                Text("Done")
            }
        }
    }
}

/**
 * Declared on ColumnScope so it can only be called inside a column-style scope, such as the Card
 * content lambda above, which stacks the text and the switch row vertically.
 */
@Composable
private fun ColumnScope.GrievanceRoutePreviewContent(uiState: NewGrievanceUiState, viewModel: NewGrievanceViewModel) {
    // The hostel suffix is built with let and orEmpty. A hostel of "Block A" gives "Goes to your
    // hostel rector (Block A) first…", and a null hostel gives "Goes to your hostel rector first…"
    // with no empty parentheses.
    Text(
        "Goes to your hostel rector${uiState.hostel?.let { " ($it)" }.orEmpty()} first, then to the owner of the category you chose.",
        modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 14.dp),
        style = MaterialTheme.typography.bodySmall,
    )
    // The same uiState and viewModel are passed on, so this row reads from and reports to the same
    // state source as the rest of the form.
    AnonymousSwitchRow(uiState, viewModel)
}
