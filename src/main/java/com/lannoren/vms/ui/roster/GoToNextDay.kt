package com.lannoren.vms.ui.roster

/**
 * Function object that forwards each invocation to the view model's goToNextDay.
 */
private class GoToNextDay(private val viewModel: DutyRosterViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToNextDay()
    }
}
