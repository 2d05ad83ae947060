package com.lannoren.vms.ui.roster

/**
 * Function object that forwards each invocation to the view model's goToPreviousDay.
 */
private class GoToPreviousDay(private val viewModel: DutyRosterViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.goToPreviousDay()
    }
}
