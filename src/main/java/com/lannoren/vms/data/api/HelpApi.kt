/*
 * Retrofit service with one GET that loads the help content.
 */
package com.lannoren.vms.data.api

import com.lannoren.vms.data.api.dto.HelpContentResponse
import retrofit2.http.GET

interface HelpApi {
    @GET("api/v1/help")
    suspend fun content(): HelpContentResponse
}
