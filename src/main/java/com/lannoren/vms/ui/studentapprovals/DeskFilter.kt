package com.lannoren.vms.ui.studentapprovals

/** The queue filter, per desk. */
enum class DeskFilter { PENDING, DONE }
