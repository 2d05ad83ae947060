@file:JvmName("StudentApprovalsViewModelKt")

package com.lannoren.vms.ui.studentapprovals

import com.lannoren.vms.data.network.ApiResult

/** Tells the user the server lacks an update this feature needs. */
const val SERVER_NOT_UPDATED =
    "This needs the latest server update. Please ask your administrator to update the VMS server."

/** Apply [transform] to a success's payload, leaving errors untouched. */
private inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(data))
    is ApiResult.Error -> this
}
