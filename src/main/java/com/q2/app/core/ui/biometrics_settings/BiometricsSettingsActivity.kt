/*
 * Shows a screen where the user turns biometric sign-in on or off for the inbound SSO auth module.
 * onCreate inflates the view binding, reads the required SdkUtils extra and looks up the module,
 * then sets up the toolbar, the switch and the theme colors. The switch listener writes its final
 * state to the module. When no biometric data is enrolled, it forces the switch off and offers the
 * system enrollment dialog, whose positive answer launches the enrollment intent. A non-cancelled
 * result turns the switch on again, which reruns the listener to check enrollment and store the
 * state.
 */
package com.q2.app.core.ui.biometrics_settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.VectorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.CompoundButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.q2.app.core.R
import com.q2.app.core.databinding.ActivityBiometricsSettingsBinding
import com.q2.app.core.modules.MobModuleStore
import com.q2.app.core.modules.ModuleTypes
import com.q2.module_interfaces.AuthModule
import com.q2.q2_ui_components.biometrics.SystemBiometricsEnrollmentDialog
import com.q2.q2_ui_components.theme.Theme
import com.q2.sdk_interfaces.SdkUtils
import kotlinx.coroutines.launch
import logging.Logger

internal class BiometricsSettingsActivity : AppCompatActivity() {

    private var _binding: ActivityBiometricsSettingsBinding? = null
    /**
     * Throws if read before onCreate sets _binding, so every view access must come after
     * inflation.
     */
    val binding get() = _binding!!
    private var sdkUtils: SdkUtils? = null
    private var authModule: AuthModule? = null

    /**
     * Registered as a field initializer, since result launchers must be registered before the
     * activity is started.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode != Activity.RESULT_CANCELED) {
            // Turning the switch on here fires its change listener, which checks enrollment again
            // and saves the resulting state to the module.
            binding.biometricsSwitch.isChecked = true
            Logger.log("activityResultLauncher %s", result.resultCode)
        }
    }

    /**
     * Only a positive answer starts enrollment; a negative one leaves the switch off as the
     * listener set it.
     */
    private fun handleSystemBiometricsFragResult(isYesSelected: Boolean) {
        if(isYesSelected) {
            val enrollmentIntent = SystemBiometricsEnrollmentDialog.getBiometricEnrollIntent()
            activityResultLauncher.launch(enrollmentIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityBiometricsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The !! makes a launch without the "sdkUtils" extra fail here with an exception.
        sdkUtils = intent.getParcelableExtra<SdkUtils>("sdkUtils")!!
        // May be null when the store holds no module of this type; the switch then gets no
        // listener and its state is never saved.
        authModule = MobModuleStore.getInstance().getModuleByType(
            AuthModule::class.java,
            ModuleTypes.AUTH_INBOUND_SSO
        )

        // Must run after the binding is set, since all three reach views through it.
        setupToolbar()
        initBiometricsToggleSwitch()
        themeLayout()
    }

    private fun initBiometricsToggleSwitch() {
        authModule?.let { authModule ->
            if (authModule.isBiometricsAuthEnabled()) {
                // Set before the listener is attached, so restoring the saved state triggers no
                // enrollment check or save.
                binding.biometricsSwitch.isChecked = true
            }

            // The switch may stay on only while biometric data is enrolled; otherwise it is forced
            // back off and, when the user turned it on, the system enrollment is offered. Setting the
            // value it already has does not fire this listener again, so the loop ends. The module
            // keeps the state the switch ends in.
            binding.biometricsSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
                lifecycleScope.launch {
                    if(authModule.getCredentialStore().isBiometricsAuthDataEnrolled()) {
                        binding.biometricsSwitch.isChecked = isChecked
                    } else  {
                        binding.biometricsSwitch.isChecked = false
                        if (isChecked) {
                            showSystemEnrollmentDialog()
                        }
                    }
                    authModule.setBiometricsAuthEnabled(binding.biometricsSwitch.isChecked)
                }
            }
        }
    }

    /**
     * Pressing OK resets the switch to the state the module holds; the !! throws if no auth module
     * was found.
     */
    private fun showDialog(){
        val builder = AlertDialog.Builder(this@BiometricsSettingsActivity)
        builder.setCancelable(false)
            .setTitle(getString(R.string._t_mob_modules_inboundsso_different_user_alert_title))
            .setMessage(getString(R.string._t_mob_modules_inboundsso_different_user_alert_message))
            .setNeutralButton(getString(R.string._t_ok), ) { _, _ ->
            lifecycleScope.launch {
                binding.biometricsSwitch.isChecked = authModule?.isBiometricsAuthEnabled()!!
            }
        }
            .create().apply {
                // The button color is applied on show because the dialog's buttons exist only once
                // it is shown.
                setOnShowListener {
                    Theme.getThemeColors(this@BiometricsSettingsActivity).submitButtonColor.let { colors ->
                        getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setTextColor(Color.parseColor(colors))
                    }
                }
                show()
            }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.settingsToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = getString(R.string._t_mob_modules_inboundsso_enrollment_header_biometrics)
    }

    /**
     * The toolbar's up arrow and the home menu item both act as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when(item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        } else -> {
            super.onOptionsItemSelected(item)
        }
    }

    private fun showSystemEnrollmentDialog() {
        val systemEnrollmentDialog = SystemBiometricsEnrollmentDialog.newInstance()
        systemEnrollmentDialog.show(
            supportFragmentManager,
            "SystemBiometricsEnrollment"
        )

        // Registered with this activity as lifecycle owner, so results arrive only while it is at
        // least started, and setting a listener again for the same key replaces the earlier one. A
        // missing flag in the result bundle reads as false and is treated as a no.
        supportFragmentManager.setFragmentResultListener(
            "com.q2.q2_utils.biometrics.system_enrollment_dialog",
            this
        ) { _, bundle ->
            handleSystemBiometricsFragResult(
                bundle.getBoolean(
                    "com.q2.q2_utils.biometrics.is_positive_btn_click"
                )
            )
        }
    }

    private fun themeLayout() {
        with(Theme.getThemeColors(this)) {
            // Color.parseColor throws IllegalArgumentException for any theme value that is not a
            // valid color string.
            binding.biometricsSettingsLayout.setBackgroundColor(Color.parseColor(mobNavBarBg))
            binding.settingsToolbar.setBackgroundColor(Color.parseColor(mobNavBarBg))
            binding.toolbarDivider.setBackgroundColor(Color.parseColor(this.mobNavBarDivider))

            // Brand the avatar
            val avatarBgAndIcon = binding.avatar.drawable as LayerDrawable
            // The avatar drawable must be a layer list with the shape at index 0 and the vector
            // icon at index 1, or these casts throw.
            val avatarShape = avatarBgAndIcon.getDrawable(0) as GradientDrawable
            val avatarIcon = avatarBgAndIcon.getDrawable(1) as VectorDrawable
            avatarShape.setColor(Color.parseColor(this.mobAvatarBg))
            avatarIcon.setTint(Color.parseColor(this.mobAvatarIcon))

            // Brand the text
            val textColor = Color.parseColor(this.mobColorText)
            binding.biometricsFeatureDescriptionTitle.setTextColor(textColor)
            binding.biometricsFeatureDescriptionContent.setTextColor(textColor)
            binding.biometricsEnableFeatureTitle.setTextColor(textColor)
            binding.biometricsEnableFeatureContent.setTextColor(textColor)
            binding.settingsToolbar.setTitleTextColor(textColor)
            binding.biometricsSwitch.setTextColor(textColor)

            // Set the toggle state colors
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            // States match in order, so a checked switch takes the first color (mobToggleActive)
            // and any other takes the second; the track uses the same gray in both states, so only
            // the thumb shows the change.
            val thumbColors = intArrayOf(
                Color.parseColor(mobToggleActive),
                Color.parseColor(mobColorGray11)
            )
            val trackColors = intArrayOf(
                Color.parseColor(mobColorGray11),
                Color.parseColor(mobColorGray11)
            )
            binding.biometricsSwitch.thumbTintList = ColorStateList(states, thumbColors)
            binding.biometricsSwitch.trackTintList = ColorStateList(states, trackColors)

            // Set text and font
            binding.biometricsSwitch.textSize = 17.0f
            val openSans: Typeface? = ResourcesCompat.getFont(this@BiometricsSettingsActivity, R.font.opensans_semibold)
            binding.biometricsSwitch.typeface = openSans
        }
    }
}
