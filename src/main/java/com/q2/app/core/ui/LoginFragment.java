/*
 * Reads a username and password, checks that neither is empty, and asks the web app to sign in by
 * posting a script through the default bus. Sign-in state goes out as LoginEvents: LOGGING_IN
 * before the script runs, then FAILED or SUCCESS once the web app answers. A usable answer becomes
 * a LoginResponse fragment result for the parent fragment manager, and a refused one shows the
 * error text on the screen.
 */
package com.q2.app.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.events.login.LoginEvent;
import com.q2.app.core.ui.login.LoginBackgroundImageManager;

import org.json.JSONObject;

import login.LoginResponse;
import login.LoginResponseKeys;

/**
 * The native sign-in screen. The web app signs the user in and answers the user's id; a sign-in
 * is delivered to the host as a LoginResponse fragment result under LoginResponseKeys.
 */
public class LoginFragment extends Fragment {

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.setBackground(LoginBackgroundImageManager.getInstance(requireContext()).getBackgroundImage());

        EditText username = view.findViewById(R.id.login_username);
        EditText password = view.findViewById(R.id.login_password);
        TextView error = view.findViewById(R.id.login_main_error_login);
        // The field text is read when the button is pressed, not when the view is built.
        view.findViewById(R.id.login_sign_in).setOnClickListener(v ->
                signIn(username.getText().toString(), password.getText().toString(), error));
        return view;
    }

    private void signIn(String username, String password, TextView error) {
        // An empty field shows the prompt text and posts no event, so nothing reaches the web app.
        if (username.isEmpty() || password.isEmpty()) {
            showError(error, R.string._t_mob_login_enter_credentials);
            return;
        }
        error.setVisibility(View.GONE);
        ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.LOGGING_IN));

        // The answer is the user's id as a JSON value; "null" when the sign-in is refused.
        String script = "q2NativeLogin(" + JSONObject.quote(username) + ", " + JSONObject.quote(password) + ")";
        // The script built above passes both values through quote, which escapes quotes and
        // backslashes, so the input stays inside the string arguments. The lambda runs with the
        // web app's answer.
        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(script, answer -> {
            // The answer is JSON text, so an id comes back wrapped in quotes, and stripping them
            // turns "abc" into abc. A null, empty or null-text answer all take the failed branch.
            String userId = answer == null ? null : answer.replace("\"", "");
            if (userId == null || userId.isEmpty() || userId.equals("null")) {
                ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.FAILED));
                showError(error, R.string._t_mob_login_failed);
                return;
            }
            Bundle result = new Bundle();
            result.putParcelable(LoginResponseKeys.Companion.getResultKey(), new LoginResponse(userId, username));
            // The response is delivered under the request key before SUCCESS is posted on the bus.
            getParentFragmentManager().setFragmentResult(LoginResponseKeys.Companion.getRequestKey(), result);
            ObserverBus.getInstance().postToDefault(new LoginEvent(LoginEvent.LoginAction.SUCCESS));
        }));
    }

    private void showError(TextView error, int message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }
}
