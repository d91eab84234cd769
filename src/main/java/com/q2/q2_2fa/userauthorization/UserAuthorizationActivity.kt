/*
 * Shows a two-factor authorization prompt built from a remote message and sends back the user's
 * approve or deny answer. onCreate reads the message from a parcelable extra when one is present,
 * as getIntent supplies, and otherwise maps it from the raw intent. It then inflates the layout,
 * applies theme colors and wires the three buttons. Confirm and deny each post their answer with
 * the same message and then close the task. The explanation button opens a separate screen with a
 * scene transition.
 */
package com.q2.q2_2fa.userauthorization

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.data.mapIntentTo2faMessage
import com.q2.q2_2fa.databinding.ActivityUserAuthorizationBinding
import com.q2.q2_2fa.service.TwoFactorAuthService
import com.q2.q2_ui_components.theme.AppColors
import com.q2.q2_ui_components.theme.Theme
import com.q2.q2_ui_components.utils.ColorParser

class UserAuthorizationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserAuthorizationBinding
    private var remoteMessage: Q22faRemoteMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // If the extra exists but yields no parcelable, the message stays null; the body text then
        // keeps its layout default and null is posted with the answer.
        remoteMessage =
            if(intent.hasExtra(REMOTE_MESSAGE)) intent.extras?.getParcelable(REMOTE_MESSAGE)
            else mapIntentTo2faMessage(intent)

        binding = ActivityUserAuthorizationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This must come after setContentView, because themeViews reads the bound buttons.
        themeViews()

        remoteMessage?.let {
            binding.userAuthText.text = it.body
        }

        binding.confirmAuthButton.setOnClickListener { onConfirmAuthorizationButtonClicked() }
        binding.denyAuthButton.setOnClickListener { onDenyAuthorizationButtonClicked() }
        binding.explanationButton.setOnClickListener { onExplanationButtonClicked() }
    }

    private fun onConfirmAuthorizationButtonClicked() {
        TwoFactorAuthService.postAuthorizationResponse(true, remoteMessage)
        // This removes the whole task, not just this screen, which suits the NEW_TASK launch that
        // getIntent sets up.
        finishAndRemoveTask()
    }

    private fun onDenyAuthorizationButtonClicked() {
        TwoFactorAuthService.postAuthorizationResponse(false, remoteMessage)
        finishAndRemoveTask()
    }

    private fun onExplanationButtonClicked() {
        startActivity(
            Intent(this, ExplanationActivity::class.java),
            ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
        )
    }

    private fun onHeaderCloseButtonClicked() = finish()

    private fun themeStatusBar(colors: AppColors) {
        // The contrast ratio ranges from 1.0 for identical colors up to 21; a pure white header
        // gives 1.0, which is not above 1.5, so the light-status-bar flag is chosen.
        val statusBarColorDifference =
            ColorUtils.calculateContrast(Color.WHITE, Color.parseColor(colors.headerBackgroundColor))

        window.statusBarColor = Color.parseColor(colors.headerBackgroundColor)

        // Use dark status bar icons when the header color is too close to white
        if (statusBarColorDifference > 1.5) {
            // Zero clears every visibility flag, leaving the default light icons.
            window.decorView.systemUiVisibility = 0
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun themeViews() {
        // This throws if no theme colors are available, so the screen cannot open without them.
        val themeColors = Theme.getThemeColors(this)!!

        themeStatusBar(themeColors)

        Theme.themeSubmitButton(this, themeColors, binding.confirmAuthButton)

        binding.confirmAuthButton.setTextColor(
            ColorParser.getColorFromColorString(themeColors.submitButtonTextColor))

        Theme.themeNegativeButton(this, themeColors, binding.denyAuthButton)

        binding.denyAuthButton.setTextColor(
            ColorParser.getColorFromColorString(themeColors.negativeButtonTextColor))

        // The explanation button reuses the negative button's text color.
        binding.explanationButton.setTextColor(
            ColorParser.getColorFromColorString(themeColors.negativeButtonTextColor))
    }

    companion object {
        /**
         * This key is shared by getIntent when writing the extra and by onCreate when reading it.
         */
        const val REMOTE_MESSAGE = "com.q2.q2_2fa.userauthorization.remote_message"
        fun getIntent(context: Context, remoteMessage: Q22faRemoteMessage) =
            Intent(context, UserAuthorizationActivity::class.java).apply {
                putExtra(REMOTE_MESSAGE, remoteMessage)

                // Assigning flags replaces any others, and NEW_TASK allows a context that is not
                // an activity to start this screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
    }
}
