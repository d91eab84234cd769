/*
 * Shows a fixed explanation layout and holds no logic or state; closing it simply returns to the
 * screen that started it.
 */
package com.q2.q2_2fa.userauthorization

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.q2.q2_2fa.R

/** Tells the user why a sign-in approval request reached this device. */
class ExplanationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factor_explanation)
    }
}
