/*
 * Keeps a device description and optional device type across configuration changes.
 */
package com.q2.q2_2fa.userauthorization

import androidx.lifecycle.ViewModel

class UserAuthorizationViewModel(
    val deviceDescription: String,
    val authenticatingDeviceType: String?
) : ViewModel()
