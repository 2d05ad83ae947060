/*
 * Draws the profile header as a single row: a circular 56dp avatar on the left and a column of
 * identity text and photo controls on the right, all read from one ProfileUiState. The avatar and
 * the "Change photo" button call the same onChangePhoto callback. Both are disabled while
 * isUploadingPhoto is true, so clicks are ignored until that flag clears. Result lines for the
 * photo change are drawn under the button.
 */
package com.lannoren.vms.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Declared as a ColumnScope extension, so it can only be called inside a Column; it adds one Row
 * to that column.
 */
@Composable
fun ColumnScope.ProfileScreenContent(
    uiState: ProfileUiState,
    onChangePhoto: () -> Unit
) {
    // Profile header
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // Avatar
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer)
                .clickable(enabled = !uiState.isUploadingPhoto) { onChangePhoto() },
            contentAlignment = Alignment.Center
        ) {
            // Branch order sets precedence: an upload in progress hides any existing photo, and
            // the placeholder icon appears only when not uploading and photoUrl is null.
            if (uiState.isUploadingPhoto) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else if (uiState.photoUrl != null) {
                // Crop scales the image to cover the whole 56dp box, and the box's CircleShape
                // clip trims it to a circle.
                AsyncImage(
                    model = uiState.photoUrl,
                    contentDescription = "Your photo",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // A null contentDescription means accessibility services do not announce the
                // placeholder icon.
                Icon(
                    imageVector = Icons.Default.AccountCircle,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }

        // The 12dp start padding separates the text column from the avatar.
        Column(
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(uiState.userName, style = MaterialTheme.typography.titleMedium)
            // A role label that is empty or only whitespace adds no line at all.
            if (uiState.roleLabel.isNotBlank()) {
                Text(uiState.roleLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            // Only a null code is skipped; an empty but non-null code still emits a Text.
            uiState.employeeCode?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }

            // "Change photo" text-button under the employee code. Disabled during upload.
            TextButton(
                onClick = onChangePhoto,
                enabled = !uiState.isUploadingPhoto,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 2.dp)
            ) {
                // The ChangePhotoLabel call receives the whole state to build the button's label.
                ChangePhotoLabel(uiState = uiState)
            }

            // Inline status line — surfaces success / error of the photo change.
            uiState.photoMessage?.let {
                // photoMessage and photoError are checked separately, so when both are set both
                // lines appear: the message in the primary colour, then the error in the error
                // colour.
                Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
            uiState.photoError?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
