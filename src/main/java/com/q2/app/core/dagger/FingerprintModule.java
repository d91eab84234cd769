/*
 * Dagger module that supplies the system KeyguardManager, looked up from the MainActivity passed
 * in.
 */
package com.q2.app.core.dagger;

import android.app.KeyguardManager;
import android.content.Context;

import com.q2.app.core.ui.MainActivity;

import dagger.Module;
import dagger.Provides;

@Module
public class FingerprintModule {
    private final MainActivity activity;

    public FingerprintModule(MainActivity activity) {
        this.activity = activity;
    }

    @Provides
    KeyguardManager keyguardManager() {
        // getSystemService returns Object, hence the cast; the lookup runs each time Dagger calls
        // this provider.
        return (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
