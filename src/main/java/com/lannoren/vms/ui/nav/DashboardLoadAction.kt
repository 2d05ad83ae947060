package com.lannoren.vms.ui.nav

import com.lannoren.vms.ui.dashboard.DashboardViewModel

internal class DashboardLoadAction(
    private val receiver: DashboardViewModel
) : Function0<Unit> {
    /**
     * Each call runs load() again on the same view model.
     */
    override fun invoke() = receiver.load()
}
