/*
 * Screen state for help content: a loading flag, the fetched HTML and error text.
 */
package com.lannoren.vms.ui.help

data class HelpUiState(
    val isLoading: Boolean = true,
    val html: String? = null,
    val errorMessage: String? = null,
)
