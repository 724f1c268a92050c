/*
 * One-method supplier of the user id, so a host can pass a lambda; Empty is AdConfig's default.
 */
package com.caldario.android.ad.core.config

fun interface UserIdProvider {
    fun getUserId(): String

    companion object {
        val Empty: UserIdProvider = object : UserIdProvider {
            override fun getUserId(): String {
                return ""
            }
        }
    }
}
