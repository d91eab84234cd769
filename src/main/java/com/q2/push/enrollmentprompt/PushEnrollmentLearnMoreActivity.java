/*
 * Shows a fixed layout and holds no state or logic. It sends no result, so the screen that started
 * it needs nothing back.
 */
package com.q2.push.enrollmentprompt;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.q2.push.R;

/**
 * Explains what push notifications are used for; back returns to the prompt.
 */
public class PushEnrollmentLearnMoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_enrollment_learn_more);
    }
}
