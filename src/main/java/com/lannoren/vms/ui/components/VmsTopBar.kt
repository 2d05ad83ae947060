/*
 * Draws the app's top bar: a circular crest badge, a one-line page title and an optional
 * institute-name line, all on the primary theme colour. The institute name is not a parameter;
 * ProvideInstituteName sets it once around a subtree, and each VmsTopBar inside that subtree reads
 * it through LocalInstituteName during composition. The navigation slot and the account button
 * appear only when their callbacks are non-null.
 */
package com.lannoren.vms.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannoren.vms.R

/**
 * Institute name shown beneath the page title in [VmsTopBar]; supplied via
 * [ProvideInstituteName]. Null hides the second line.
 */
val LocalInstituteName = compositionLocalOf<String?> { null }

/**
 * Title, colours, navigation icon and actions are each passed to a CenterAlignedTopAppBar, which
 * lays them out. The modifier is applied to the bar itself, not to the title row.
 */
@Composable
fun VmsTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    onMenuClick: (() -> Unit)? = null,
    onAccountClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // Read during composition. With no ProvideInstituteName above this call, the default is null,
    // so only the title line is shown.
    val instituteName = LocalInstituteName.current
    CenterAlignedTopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // shadow with clip = false comes before clip, so the shadow is drawn outside the
                // circle and not cut off. The white background then fills the clipped 42dp disc,
                // and the 35dp image leaves a 3.5dp white ring on each side.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .shadow(3.dp, CircleShape, clip = false)
                        .clip(CircleShape)
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.lannoren_crest),
                        contentDescription = "Riverside Academy",
                        modifier = Modifier.size(35.dp)
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    // Kept to one line with an ellipsis, so a long title cannot push the bar
                    // taller.
                    Text(
                        text = title,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The subtitle uses onPrimary at 82% alpha and 11sp, so it reads as secondary
                    // to the title.
                    if (instituteName != null) {
                        Text(
                            text = instituteName,
                            color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.82f),
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        },
        modifier = modifier,
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
            actionIconContentColor = MaterialTheme.colorScheme.onPrimary
        ),
        navigationIcon = {
            when {
                // when takes the first non-null branch, so back wins over menu if both are given.
                // If both are null, the navigation slot stays empty.
                onBack != null -> {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
                onMenuClick != null -> {
                    IconButton(onClick = onMenuClick) {
                        Icon(Icons.Default.Menu, contentDescription = "Menu")
                    }
                }
            }
        },
        actions = {
            actions()
            if (onAccountClick != null) {
                // The account button is added after the caller's actions, so it sits to the right
                // of them.
                IconButton(onClick = onAccountClick) {
                    Icon(Icons.Default.AccountCircle, contentDescription = "Account")
                }
            }
        }
    )
}

/**
 * The name applies only to composables inside content. A nested call overrides it for its own
 * subtree, and passing null hides the subtitle there.
 */
@Composable
fun ProvideInstituteName(instituteName: String?, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalInstituteName provides instituteName, content = content)
}
