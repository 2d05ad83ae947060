/*
 * Forwards scanner operations to ScannerApi: looking up a scanned code, processing it, capturing
 * or retaking a photo, and revoking a pass. Each method builds its request object from its
 * arguments and runs the call through apiCall, returning an ApiResult. All methods but lookup
 * identify the pass by a payload string. The process, photo and revoke calls all return
 * ScanProcessResponse.
 */
package com.lannoren.vms.data.repository

import com.lannoren.vms.data.api.ScannerApi
import com.lannoren.vms.data.api.dto.CapturePhotoRequest
import com.lannoren.vms.data.api.dto.RevokePassRequest
import com.lannoren.vms.data.api.dto.ScanLookupResponse
import com.lannoren.vms.data.api.dto.ScanProcessRequest
import com.lannoren.vms.data.api.dto.ScanProcessResponse
import com.lannoren.vms.data.network.ApiResult
import com.lannoren.vms.data.network.apiCall

class ScannerRepository(private val scannerApi: ScannerApi) {
    suspend fun lookup(code: String): ApiResult<ScanLookupResponse> = apiCall {
        scannerApi.lookup(code)
    }
    /**
     * The optional fields default to null, so a call with only the payload sends null for remark,
     * confirmed and entryDecision.
     */
    suspend fun process(
        payload: String,
        remark: String? = null,
        confirmed: Boolean? = null,
        entryDecision: String? = null,
    ): ApiResult<ScanProcessResponse> = apiCall {
        scannerApi.process(ScanProcessRequest(payload, remark, confirmed, entryDecision))
    }
    suspend fun capturePhotoCheckIn(payload: String, photoData: String): ApiResult<ScanProcessResponse> = apiCall {
        scannerApi.capturePhotoCheckIn(CapturePhotoRequest(payload, photoData))
    }
    /**
     * Sends the same CapturePhotoRequest shape as capturePhotoCheckIn and differs only in the
     * endpoint called.
     */
    suspend fun retakePhoto(payload: String, photoData: String): ApiResult<ScanProcessResponse> = apiCall {
        scannerApi.retakePhoto(CapturePhotoRequest(payload, photoData))
    }
    suspend fun revokePass(payload: String, remark: String? = null): ApiResult<ScanProcessResponse> = apiCall {
        scannerApi.revokePass(RevokePassRequest(payload, remark))
    }
}
