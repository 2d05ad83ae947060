package com.lannoren.vms.ui.studentapprovals

/** Which way the decision panel is set to decide. */
enum class Decision { APPROVE, REJECT }
