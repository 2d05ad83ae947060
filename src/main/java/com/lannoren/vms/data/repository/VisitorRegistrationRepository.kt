/*
 * Wraps the gate calls a visitor registration needs (purpose options, staff lookup and
 * submission), each in apiCall.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.GateApi
import com.lannoren.vms.data.api.dto.RegisterVisitorRequest
import com.lannoren.vms.data.network.apiCall

class VisitorRegistrationRepository(private val gateApi: GateApi) {
    suspend fun visitPurposes() = apiCall { gateApi.visitPurposeOptions() }

    /**
     * The purpose id is optional and is passed as null when omitted.
     */
    suspend fun searchStaff(query: String, visitPurposeId: Int? = null) =
        apiCall { gateApi.staffSearch(query, visitPurposeId) }

    suspend fun register(request: RegisterVisitorRequest) =
        apiCall { gateApi.registerVisitor(request) }
}
