/*
 * Visitor status filters; MyVisitorsUiState starts on PENDING by default.
 */
package com.lannoren.vms.ui.myvisitors

enum class MyVisitorFilter { PENDING, APPROVED, REJECTED, PRE_APPROVED }
