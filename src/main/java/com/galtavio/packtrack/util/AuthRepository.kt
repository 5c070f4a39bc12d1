package com.galtavio.packtrack.util

import com.galtavio.packtrack.net.AuthApi

/**
 * Orchestrates login(), then verifies membership via me().
 */
object AuthRepository {
    // Role IDs considered valid for Premium+ app access
    private val allowedRoles = setOf(1, 2, 3, 4, 5)

    /**
     * Any exception thrown inside becomes Result.failure with its message; success means every
     * check below passed.
     */
    suspend fun authenticate(username: String, password: String): Result<Unit> = runCatching {
        // Try login first. If credentials are wrong/inactive, throw a readable error.
        val login = AuthApi.login(username, password)
        if (!login.success) error(login.error ?: "Login failed")

        // Now check entitlement.
        val me = AuthApi.me()
        if (!me.authenticated) error("Not authenticated")
        val role = me.role_id ?: error("No role assigned")
        // Both are required: an allowed role without is_premium is still rejected.
        if (role !in allowedRoles || !me.is_premium) {
            error("Premium (or higher) membership required")
        }
    }
}
