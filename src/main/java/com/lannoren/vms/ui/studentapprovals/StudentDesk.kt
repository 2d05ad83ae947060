package com.lannoren.vms.ui.studentapprovals

/** One approvals desk. [label] is what a person sees ("Hostel Leaves", "Leaves"). */
enum class StudentDesk(val label: String) {
    /**
     * Constant names feed leave row keys, so renaming one changes those keys.
     */
    HOSTEL_LEAVES("Hostel Leaves"),
    LEAVES("Leaves"),
    GATE_PASSES("Gate Passes"),
}
