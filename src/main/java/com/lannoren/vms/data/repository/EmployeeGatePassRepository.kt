/*
 * Wraps the employee gate-pass endpoints so callers get an ApiResult: each suspend method forwards
 * its arguments to the injected EmployeeGatePassApi inside apiCall, holding no other state.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.EmployeeGatePassApi
import com.lannoren.vms.data.api.dto.CreateGatePassRequest
import com.lannoren.vms.data.api.dto.CreateGatePassResponse
import com.lannoren.vms.data.api.dto.EmployeeGatePassListResponse
import com.lannoren.vms.data.api.dto.GatePassMetaResponse
import com.lannoren.vms.data.api.dto.GatePassResendResponse
import com.lannoren.vms.data.api.dto.GatePassShowResponse
import com.lannoren.vms.data.api.dto.GatePassWithdrawResponse
import com.lannoren.vms.data.api.dto.WithdrawGatePassRequest
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall
import com.lannoren.vms.ui.scan.ScanFix

class EmployeeGatePassRepository(private val api: EmployeeGatePassApi) {
    /**
     * Always asks for 50 passes per page and passes no page number, so callers can't ask for later
     * pages through this method.
     */
    suspend fun myGatePasses(): ApiResult<EmployeeGatePassListResponse> = apiCall { api.myGatePasses(perPage = 50) }

    suspend fun meta(): ApiResult<GatePassMetaResponse> = apiCall { api.meta() }

    suspend fun show(gatePassId: Int, fix: ScanFix? = null): ApiResult<GatePassShowResponse> = apiCall {
        // With no fix, all three location values go as null; accuracyMeters is converted to
        // Double, so 12 is sent as 12.0.
        api.show(gatePassId, fix?.latitude, fix?.longitude, fix?.accuracyMeters?.toDouble())
    }

    suspend fun create(request: CreateGatePassRequest): ApiResult<CreateGatePassResponse> = apiCall {
        api.create(request)
    }

    suspend fun resend(gatePassId: Int): ApiResult<GatePassResendResponse> = apiCall {
        api.resend(gatePassId)
    }

    suspend fun withdraw(gatePassId: Int, reason: String?): ApiResult<GatePassWithdrawResponse> = apiCall {
        // A blank reason such as "  " is sent as null, so the request carries either real text or
        // no reason.
        api.withdraw(gatePassId, WithdrawGatePassRequest(reason = reason?.takeIf { it.isNotBlank() }))
    }
}
