package com.q2.q2_2fa.userauthorization

import androidx.lifecycle.g0_2
import androidx.lifecycle.h0_2

class UserAuthorizationViewModelFactory(
    private val deviceDescription: String,
    private val authenticatingDeviceType: String?
): h0_2.b_2 {
    @Suppress("UNCHECKED_CAST")
    override fun <T : g0_2> create(modelClass: Class<T>): T {
        // Any requested type that UserAuthorizationViewModel can be assigned to is served. Every
        // other type throws.
        if (modelClass.isAssignableFrom(UserAuthorizationViewModel::class.java)) {
            return UserAuthorizationViewModel(
                deviceDescription,
                authenticatingDeviceType
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
