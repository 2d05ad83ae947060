/*
 * Draws a full-width message strip. isError switches its background and text colours between the
 * theme's error-container pair and secondary-container pair.
 */
package com.lannoren.vms.ui.grievance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun GrievanceBanner(text: String, isError: Boolean) {
    val colors = MaterialTheme.colorScheme
    // Both colour choices come from the same theme pair, so text contrast follows the current
    // light or dark scheme.
    Surface(
        color = if (isError) colors.errorContainer else colors.secondaryContainer,
        contentColor = if (isError) colors.onErrorContainer else colors.onSecondaryContainer,
        shape = MaterialTheme.shapes.medium,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
    ) {
        Text(text, Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
    }
}
