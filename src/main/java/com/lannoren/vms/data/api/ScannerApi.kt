/*
 * Declares the Retrofit calls a gate scanner makes: a GET lookup by scanned code, then POST
 * actions that process, revoke or record a photo for a pass. All four POST calls decode into the
 * same ScanProcessResponse type. Both photo calls send the same CapturePhotoRequest body.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.CapturePhotoRequest
import com.lannoren.vms.data.api.dto.RevokePassRequest
import com.lannoren.vms.data.api.dto.ScanLookupResponse
import com.lannoren.vms.data.api.dto.ScanProcessRequest
import com.lannoren.vms.data.api.dto.ScanProcessResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ScannerApi {
    @GET("api/v1/scanner/lookup")
    suspend fun lookup(@Query("code") code: String): ScanLookupResponse

    @POST("api/v1/scanner/process")
    suspend fun process(@Body request: ScanProcessRequest): ScanProcessResponse

    @POST("api/v1/scanner/revoke-pass")
    suspend fun revokePass(@Body request: RevokePassRequest): ScanProcessResponse

    @POST("api/v1/scanner/capture-photo-check-in")
    suspend fun capturePhotoCheckIn(@Body request: CapturePhotoRequest): ScanProcessResponse

    @POST("api/v1/scanner/retake-photo")
    suspend fun retakePhoto(@Body request: CapturePhotoRequest): ScanProcessResponse
}
