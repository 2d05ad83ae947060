/*
 * Serializable request body that holds a payload and an optional remark, which is null by default.
 */
package com.lannoren.vms.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevokePassRequest(val payload: String, val remark: String? = null)
