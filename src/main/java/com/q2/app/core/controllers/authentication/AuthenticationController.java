/*
 * Records a completed sign-in: the user id from the LoginResponse goes to SecureStorage, and a
 * value from the same response goes to the web-service client for later requests.
 */
package com.q2.app.core.controllers.authentication;

import com.q2.app.core.utils.SecureStorage;
import com.q2.app.ws.ServiceBuilder;

import login.LoginResponse;

/** Keeps who signed in, as the sign-in screen reports it. */
public class AuthenticationController {
    private final SecureStorage secureStorage;

    public AuthenticationController(SecureStorage secureStorage) {
        this.secureStorage = secureStorage;
    }

    public void onAuthenticationCompleted(LoginResponse loginResponse) {
        secureStorage.saveUserId(loginResponse.getUserId());
        // The web service knows the signed-in user by the session's q2token.
        ServiceBuilder.setQ2Token(loginResponse.getUserId());
    }
}
