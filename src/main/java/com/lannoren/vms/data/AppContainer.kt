/*
 * Builds the data layer from one Context. The server URL and auth token stores are created first
 * and handed to a single NetworkModule, whose API objects back every repository. The stores and
 * the network module are made eagerly when the container is constructed. Each repository is built
 * on first access and then reused for the container's lifetime. One authTokenStore instance is
 * shared by the network module, authRepository and studentRepository, so all three work on the
 * same stored token. pushTokenManager is built from two other repositories, so reading it also
 * creates those.
 */
package com.lannoren.vms.data

import android.content.Context
import com.lannoren.vms.data.network.AuthTokenStore
import com.lannoren.vms.data.network.NetworkModule
import com.lannoren.vms.data.network.ServerUrlStore
import com.lannoren.vms.data.network.SessionEvents
import com.lannoren.vms.data.push.PushTokenManager
import com.lannoren.vms.data.repository.AccountRepository
import com.lannoren.vms.data.repository.AdminDashboardRepository
import com.lannoren.vms.data.repository.AdminGatePassApprovalRepository
import com.lannoren.vms.data.repository.AdminVisitorApprovalRepository
import com.lannoren.vms.data.repository.AuthRepository
import com.lannoren.vms.data.repository.DutyRosterRepository
import com.lannoren.vms.data.repository.EmployeeGatePassRepository
import com.lannoren.vms.data.repository.GateDashboardRepository
import com.lannoren.vms.data.repository.GatePassApprovalRepository
import com.lannoren.vms.data.repository.GrievanceRepository
import com.lannoren.vms.data.repository.HelpRepository
import com.lannoren.vms.data.repository.InstituteVisitRepository
import com.lannoren.vms.data.repository.MyVisitorRepository
import com.lannoren.vms.data.repository.ScannerRepository
import com.lannoren.vms.data.repository.SecurityLeaveRepository
import com.lannoren.vms.data.repository.StudentApprovalRepository
import com.lannoren.vms.data.repository.StudentRepository
import com.lannoren.vms.data.repository.UserManagementRepository
import com.lannoren.vms.data.repository.VisitorLogRepository
import com.lannoren.vms.data.repository.VisitorRegistrationRepository

/**
 * Minimal hand-rolled dependency container holding the stores, the network
 * module and the repositories built on top of them.
 */
class AppContainer(context: Context) {
    /**
     * Both stores are declared above networkModule because Kotlin runs property initializers top
     * to bottom, and the NetworkModule constructor needs both of them.
     */
    val serverUrlStore = ServerUrlStore(context)
    val authTokenStore = AuthTokenStore(context)
    /**
     * This field is private, so callers reach the network layer only through the repositories and
     * sessionEvents.
     */
    private val networkModule = NetworkModule(serverUrlStore, authTokenStore)

    /**
     * The property is read once at construction and stored. Every consumer therefore gets the
     * object the network module held at that moment.
     */
    val sessionEvents: SessionEvents = networkModule.sessionEvents

    // Lazy so a repository (and its API instances) is only constructed when
    // first used.
    val authRepository: AuthRepository by lazy { AuthRepository(networkModule.authApi, authTokenStore) }
    /**
     * Most repositories take only their API object from networkModule. Changing which API a
     * repository receives changes which endpoints it can call.
     */
    val accountRepository: AccountRepository by lazy { AccountRepository(networkModule.accountApi) }
    val gateDashboardRepository: GateDashboardRepository by lazy { GateDashboardRepository(networkModule.gateApi) }
    val visitorRegistrationRepository: VisitorRegistrationRepository by lazy { VisitorRegistrationRepository(networkModule.gateApi) }
    val scannerRepository: ScannerRepository by lazy { ScannerRepository(networkModule.scannerApi) }
    val visitorLogRepository: VisitorLogRepository by lazy { VisitorLogRepository(networkModule.gateApi) }
    val myVisitorRepository: MyVisitorRepository by lazy { MyVisitorRepository(networkModule.myVisitorApi) }
    val employeeGatePassRepository: EmployeeGatePassRepository by lazy { EmployeeGatePassRepository(networkModule.employeeGatePassApi) }
    val instituteVisitRepository: InstituteVisitRepository by lazy { InstituteVisitRepository(networkModule.instituteVisitApi) }
    val helpRepository: HelpRepository by lazy { HelpRepository(networkModule.helpApi) }
    val gatePassApprovalRepository: GatePassApprovalRepository by lazy { GatePassApprovalRepository(networkModule.gatePassApprovalApi) }
    val adminDashboardRepository: AdminDashboardRepository by lazy { AdminDashboardRepository(networkModule.dashboardApi) }
    val dutyRosterRepository: DutyRosterRepository by lazy { DutyRosterRepository(networkModule.dutyRosterApi) }
    val securityLeaveRepository: SecurityLeaveRepository by lazy { SecurityLeaveRepository(networkModule.securityLeaveApi) }
    /**
     * Reading this forces accountRepository and authRepository to be created first if they have
     * not been. By default, each lazy block runs once and is synchronized, so concurrent first
     * reads still produce a single instance.
     */
    val pushTokenManager: PushTokenManager by lazy { PushTokenManager(accountRepository, authRepository) }
    val adminVisitorApprovalRepository: AdminVisitorApprovalRepository by lazy { AdminVisitorApprovalRepository(networkModule.adminVisitorApprovalApi) }
    val userManagementRepository: UserManagementRepository by lazy { UserManagementRepository(networkModule.userManagementApi) }
    val adminGatePassApprovalRepository: AdminGatePassApprovalRepository by lazy { AdminGatePassApprovalRepository(networkModule.adminGatePassApprovalApi) }
    val grievanceRepository: GrievanceRepository by lazy { GrievanceRepository(networkModule.grievanceApi) }
    /**
     * Like authRepository, this takes authTokenStore as well as its API, so it uses the same token
     * instance the network module was given.
     */
    val studentRepository: StudentRepository by lazy { StudentRepository(networkModule.studentApi, authTokenStore) }
    val studentApprovalRepository: StudentApprovalRepository by lazy { StudentApprovalRepository(networkModule.studentApprovalApi) }
}
