package com.lannoren.vms.ui.roster

/**
 * Function object that forwards each invocation to the view model's goToToday.
 */
private class GoToToday(private val viewModel: DutyRosterViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToToday()
    }
}
