/*
 * Builds UserAuthorizationViewModel with the device description and optional device type fixed
 * when the factory is constructed. Any other requested class is rejected with
 * IllegalArgumentException, so it serves only this one view model.
 */
package com.q2.q2_2fa.userauthorization

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UserAuthorizationViewModelFactory(
    private val deviceDescription: String,
    private val authenticatingDeviceType: String?
): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(UserAuthorizationViewModel::class.java)) {
            return UserAuthorizationViewModel(
                deviceDescription,
                authenticatingDeviceType
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
