package com.caldario.android.ad.network

/**
 * Covariant in T, so Error and Loading, being Result<Nothing>, fit any Result<T>.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val error: ResultError) : Result<Nothing>()

    /**
     * Never handed out by the repository; callers treat it as unreachable.
     */
    data object Loading : Result<Nothing>()
}

data class ResultError(val errorCode: Int, val errorMessage: String)

/**
 * The ad server's envelope: code 200 carries data.
 */
data class ApiResponse<T>(val code: Int, val msg: String?, val data: T?)
