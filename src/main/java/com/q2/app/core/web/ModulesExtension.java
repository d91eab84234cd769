/*
 * Declares the callback through which a started UI module receives the activity result it asked
 * for.
 */
package com.q2.app.core.web;

import android.content.Intent;

/**
 * Ties UI modules opened from the app to the activity results they send back.
 */
public class ModulesExtension {

    /** Receives the result of a UI module started with request code 5. */
    public interface UIModuleCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
