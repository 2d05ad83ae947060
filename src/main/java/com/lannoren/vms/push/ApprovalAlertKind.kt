package com.lannoren.vms.push

/**
 * Which kind of host-approval request is being presented full-screen,
 * with the push type, id key and notification id base that belong to it.
 */
enum class ApprovalAlertKind(
    val pushType: String,
    val idKey: String,
    /** Base for this kind's notification ids. */
    val notificationBase: Int,
) {
    /**
     * Each kind has its own base for its notification ids.
     */
    VISITOR(
        pushType = "visitor_approval",
        idKey = "visitor_id",
        notificationBase = 700_000,
    ),
    GATE_PASS(
        pushType = "gate_pass_approval",
        idKey = "gate_pass_id",
        notificationBase = 800_000,
    );

    companion object {
        /**
         * A null or unknown push type gives null.
         */
        fun fromPushType(type: String?) = entries.firstOrNull { it.pushType == type }
    }
}
