/*
 * Shows the help page inside a scrolling column under a top bar with a back action. The body comes
 * from state.html, which is parsed as HTML into an AnnotatedString. A progress bar and an error
 * with a Retry button are shown from the same state.
 */
package com.lannoren.vms.ui.help

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp
import com.lannoren.vms.R
import com.lannoren.vms.ui.components.VmsTopBar

@Composable
fun HelpScreen(state: HelpUiState, viewModel: HelpViewModel, onBack: () -> Unit) {
    Scaffold(topBar = { VmsTopBar(title = stringResource(R.string.profile_help), onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Loading, error and content are checked independently, not as one when-chain. The
            // bar, the error and the previous HTML can therefore appear together.
            if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
            state.errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                // Retry calls the view model's load again; this screen does not clear the error
                // itself.
                TextButton(onClick = viewModel::load) { Text("Retry") }
            }
            // fromHtml turns the supported HTML tags into styled spans, so markup in the response
            // shows as formatting rather than raw tags.
            state.html?.let { Text(AnnotatedString.fromHtml(it), style = MaterialTheme.typography.bodyLarge) }
        }
    }
}
