/*
 * Process-wide holder of a context, used to load the sign-in background drawable anew on each
 * request.
 */
package com.q2.app.core.ui.login;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.q2.app.core.R;

/** Provides the sign-in screen's background image. */
public class LoginBackgroundImageManager {
    private static LoginBackgroundImageManager instance;
    private final Context context;

    private LoginBackgroundImageManager(Context context) {
        // The application context is kept so the singleton never holds on to the activity or
        // fragment that first asked. Contexts passed by later callers are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginBackgroundImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginBackgroundImageManager(context);
        }
        return instance;
    }

    public Drawable getBackgroundImage() {
        return ContextCompat.getDrawable(context, R.drawable.login_background);
    }
}
