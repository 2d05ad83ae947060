package com.lannoren.vms.ui.register

/**
 * The four steps of the Register Visitor form, in order, each with its display label.
 */
enum class RegisterVisitorStep(val label: String) {
    /**
     * Declaration order matches the form's step order described above.
     */
    DETAILS("Details"),
    VISIT_INFO("Visit Info"),
    EXTRAS("Extras"),
    REVIEW("Review"),
}
