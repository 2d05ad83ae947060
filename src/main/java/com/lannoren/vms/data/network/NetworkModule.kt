package com.lannoren.vms.data.network

import com.lannoren.vms.data.api.AccountApi
import com.lannoren.vms.data.api.AdminGatePassApprovalApi
import com.lannoren.vms.data.api.AdminVisitorApprovalApi
import com.lannoren.vms.data.api.AuthApi
import com.lannoren.vms.data.api.DashboardApi
import com.lannoren.vms.data.api.DutyRosterApi
import com.lannoren.vms.data.api.EmployeeGatePassApi
import com.lannoren.vms.data.api.GateApi
import com.lannoren.vms.data.api.GatePassApprovalApi
import com.lannoren.vms.data.api.GrievanceApi
import com.lannoren.vms.data.api.HelpApi
import com.lannoren.vms.data.api.InstituteVisitApi
import com.lannoren.vms.data.api.MyVisitorApi
import com.lannoren.vms.data.api.ScannerApi
import com.lannoren.vms.data.api.SecurityLeaveApi
import com.lannoren.vms.data.api.StudentApi
import com.lannoren.vms.data.api.StudentApprovalApi
import com.lannoren.vms.data.api.UserManagementApi
import java.util.concurrent.TimeUnit
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** The wire format: snake_case keys (as the server's `{"message": …}` errors and its query names), lenient reads. */
@OptIn(ExperimentalSerializationApi::class)
val VmsJson = Json {
    namingStrategy = JsonNamingStrategy.SnakeCase
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
}

/**
 * Builds the HTTP stack: every request is pointed at [ServerUrlStore.current], carries the signed-in token,
 * and passes through [SessionInterceptor], which reports an ended session on [sessionEvents].
 */
class NetworkModule(serverUrlStore: ServerUrlStore, authTokenStore: AuthTokenStore) {
    val sessionEvents = SessionEvents()

    private val client = OkHttpClient.Builder()
        .addInterceptor(DynamicBaseUrlInterceptor(serverUrlStore))
        .addInterceptor { chain ->
            val token = authTokenStore.token
            val request = chain.request().newBuilder().header("Accept", "application/json")
            if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .addInterceptor(SessionInterceptor(authTokenStore, sessionEvents))
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // The base URL is only a placeholder: DynamicBaseUrlInterceptor puts the configured server in every request.
    private val retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(client)
        .addConverterFactory(VmsJson.asConverterFactory("application/json".toMediaType()))
        .build()

    val authApi: AuthApi = retrofit.create(AuthApi::class.java)
    val accountApi: AccountApi = retrofit.create(AccountApi::class.java)
    val gateApi: GateApi = retrofit.create(GateApi::class.java)
    val scannerApi: ScannerApi = retrofit.create(ScannerApi::class.java)
    val myVisitorApi: MyVisitorApi = retrofit.create(MyVisitorApi::class.java)
    val employeeGatePassApi: EmployeeGatePassApi = retrofit.create(EmployeeGatePassApi::class.java)
    val instituteVisitApi: InstituteVisitApi = retrofit.create(InstituteVisitApi::class.java)
    val helpApi: HelpApi = retrofit.create(HelpApi::class.java)
    val gatePassApprovalApi: GatePassApprovalApi = retrofit.create(GatePassApprovalApi::class.java)
    val dashboardApi: DashboardApi = retrofit.create(DashboardApi::class.java)
    val dutyRosterApi: DutyRosterApi = retrofit.create(DutyRosterApi::class.java)
    val securityLeaveApi: SecurityLeaveApi = retrofit.create(SecurityLeaveApi::class.java)
    val adminVisitorApprovalApi: AdminVisitorApprovalApi = retrofit.create(AdminVisitorApprovalApi::class.java)
    val userManagementApi: UserManagementApi = retrofit.create(UserManagementApi::class.java)
    val adminGatePassApprovalApi: AdminGatePassApprovalApi = retrofit.create(AdminGatePassApprovalApi::class.java)
    val grievanceApi: GrievanceApi = retrofit.create(GrievanceApi::class.java)
    val studentApi: StudentApi = retrofit.create(StudentApi::class.java)
    val studentApprovalApi: StudentApprovalApi = retrofit.create(StudentApprovalApi::class.java)
}
