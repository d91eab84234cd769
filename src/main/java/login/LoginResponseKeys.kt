/*
 * Plain vals in a companion, not const, so Java reaches them through LoginResponseKeys.Companion
 * getters.
 */
package login

/** The fragment-result keys under which a sign-in screen delivers its [LoginResponse]. */
class LoginResponseKeys {
    companion object {
        val requestKey: String = "login.LoginResponseKeys.request"
        val resultKey: String = "login.LoginResponseKeys.result"
    }
}
