/*
 * Two decisions MyVisitorsUiState.actionMode holds, with null there meaning none.
 */
package com.lannoren.vms.ui.myvisitors

enum class ActionMode { APPROVE, REJECT }
