/*
 * Shows a prompt asking the user to turn on push alerts and returns the enrollment outcome to its
 * caller. onCreate reads the SdkUtils extra, binds and themes the views, creates a
 * PushEnrollmentPresenter with this activity as its view, and wires the buttons. The presenter
 * calls back through EnrollmentView to show the decline dialog, set the SAC checkbox or finish.
 * Allow enrolls at once, but on Android 13 and later it first requests the notification permission
 * and enrolls from the permission callback if granted. Deny opens a confirmation dialog whose
 * confirm path unenrolls and closes the screen.
 */
package com.q2.push.enrollmentprompt;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.graphics.ColorUtils;

import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.push.R;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.q2_ui_components.utils.ButtonTheme;
import com.q2.q2_ui_components.utils.ColorParser;
import com.q2.sdk_interfaces.SdkUtils;

import enrollment.EnrollmentPresenter;
import enrollment.EnrollmentView;

public class PushEnrollmentActivity extends AppCompatActivity implements EnrollmentView {
    private static final String TAG = "PushAcceptanceActivity";
    /**
     * Key shared by createIntent and onCreate; the SdkUtils travels in the intent as a Parcelable
     * extra.
     */
    private static final String KEY_SDK_UTILS = "sdk_utils";

    private SdkUtils sdkUtils;

    private TextView headerText;
    private TextView titleText;

    private TextView point1Text;
    private TextView point2Text;
    private TextView learnMoreText;

    private ImageView closeButton;
    private Button allowButton;
    private Button denyButton;

    private CheckBox sacCheckBox;
    private Group sacGroup;

    private EnrollmentPresenter presenter;
    /**
     * Registered only on Android 13 and later; the allow listener uses it only under the same
     * version check.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    public static Intent createIntent(Context context, SdkUtils sdkUtils) {
        Intent intent = new Intent(context, PushEnrollmentActivity.class);
        intent.putExtra(KEY_SDK_UTILS, sdkUtils);
        return intent;
    }

    /**
     * Hides the SAC group when SdkUtils disallows SAC via push; the checkbox itself remains, and
     * its checked state is still passed to enroll.
     */
    private void hideSacIfNotAllowed() {
        if (!sdkUtils.isSacViaPushAllowed()) {
            sacGroup.setVisibility(View.GONE);
        }
    }

    private void setAllowClickListener() {
        allowButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notification posting is a runtime permission only from Android 13
                    // (TIRAMISU); older versions go straight to enrollment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (androidx.core.content.ContextCompat.checkSelfPermission(
                                getApplicationContext(),
                                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            // Enrollment waits for the permission callback registered in onCreate,
                            // which enrolls only if the user grants the permission.
                            return;
                        }
                    }
                    // Account and security alerts are always requested as on; only SAC follows the
                    // checkbox.
                    presenter.enroll(true, true, sacCheckBox.isChecked());
                }
            }
        );
    }

    private void setCloseClickListener() {
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                }
        );
    }

    private void setDenyClickListener() {
        denyButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onDenyClicked();
                }
            }
        );
    }

    private void setLearnMoreClickListener() {
        learnMoreText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PushEnrollmentActivity.this, PushEnrollmentLearnMoreActivity.class);

                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(PushEnrollmentActivity.this);
                        PushEnrollmentActivity.this.startActivity(intent, options.toBundle());
                    }
                }
        );
    }

    /**
     * Cancel only dismisses the dialog and leaves the prompt open. Confirm asks the presenter to
     * unenroll, and the presenter closes this screen once the push service answers.
     */
    @Override
    public void showDeclineAlert() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string._t_mob_push_decline_alert_body)
                .setTitle(R.string._t_mob_push_decline_alert_title)
                .setNegativeButton(
                        R.string._t_mob_push_decline_alert_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(R.string._t_mob_push_decline_alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.unenroll();
                    }
                });

        builder.show();
    }

    @Override
    public void setSacChecked(boolean sac) {
        sacCheckBox.setChecked(sac);
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * The result code is RESULT_OK in every case; success or failure travels in the status and
     * error extras, whose keys the caller must read back exactly.
     */
    @Override
    public void finishWithResult(int status, String fcmToken, String deviceNickname, String errorMessage) {
        Intent data = new Intent();
        data.putExtra("com.q2.module_interfaces.push.success_status", status);
        data.putExtra("com.q2.module_interfaces.push.fcm_token", fcmToken);
        data.putExtra("com.q2.module_interfaces.push.device_nickname", deviceNickname);
        data.putExtra("com.q2.module_interfaces.push.error_message", errorMessage);
        setResult(RESULT_OK, data);
        close();
    }

    /**
     * Order matters here: the layout must be set before findViewById, sdkUtils must be read before
     * the presenter and hideSacIfNotAllowed use it, and themeViews needs every view bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_enrollment_prompt);

        sdkUtils = getIntent().getParcelableExtra(KEY_SDK_UTILS);

        headerText = findViewById(R.id.push_enrollment_header);

        closeButton = findViewById(R.id.push_enrollment__close_button);

        titleText = findViewById(R.id.push_enrollment_title);

        point1Text = findViewById(R.id.push_enrollment_point_1_text);
        point2Text = findViewById(R.id.push_enrollment_point_2_text);
        learnMoreText = findViewById(R.id.push_enrollment_learn_more_text);

        sacCheckBox = findViewById(R.id.push_enrollment_sac_checkbox);
        sacGroup = findViewById(R.id.sac_group);

        allowButton = findViewById(R.id.push_enrollment_allow_button);
        denyButton = findViewById(R.id.push_enrollment_deny_button);

        presenter = new PushEnrollmentPresenter(this, sdkUtils);

        themeViews();

        hideSacIfNotAllowed();
        setCloseClickListener();
        setLearnMoreClickListener();
        setAllowClickListener();
        setDenyClickListener();

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it runs here rather than inside the click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Register the permissions callback, which handles the user's response to the
            // system permissions dialog. Save the return value, an instance of
            // ActivityResultLauncher.
            permissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        // Callback after a permissions request result is known.

                        @Override
                        public void onActivityResult(Boolean isGranted) {
                            handlePermissionResult(isGranted);
                        }

                        public void handlePermissionResult(Boolean isGranted) {
                            // The Boolean is mapped to the int permission codes that the lifecycle
                            // module receives; a denial leaves the prompt open without enrolling.
                            int result = isGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                            if (isGranted) {
                                presenter.enroll(true, true, sacCheckBox.isChecked());
                            }

                            // Forward the permission result to the lifecycle module.
                            SdkModuleStore.INSTANCE
                                    .lifeCycleModuleNotifyOnRequestPermissionsResult(
                                            0, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{result});

                        }
                    }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the checkbox is reloaded from the stored SAC setting after
        // returning from the learn-more screen or the permission dialog.
        presenter.loadSacState();
    }

    /**
     * Does nothing when there is no window or no colors; Color.parseColor throws
     * IllegalArgumentException for a header color string it cannot parse.
     */
    private void themeStatusBar(AppColors appColors) {
        Window window = getWindow();
        if (window != null) {
            if (appColors != null) {
                // The contrast of white against the header color decides the icon style. A black
                // header gives 21, which is above 1.5, so the default light icons stay; a white
                // header gives 1.0, so the light status bar flag switches the icons to dark.
                double headerContrast = ColorUtils.calculateContrast(
                        Color.WHITE,
                        Color.parseColor(appColors.headerBackgroundColor));
                window.setStatusBarColor(Color.parseColor(appColors.headerBackgroundColor));
                if (headerContrast > 1.5) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    private void themeViews() {
        // Theme colors arrive as strings and are converted with ColorParser for each view.
        AppColors appColors = Theme.getThemeColors(this);

        themeStatusBar(appColors);

        headerText.setTextColor(ColorParser.getColorFromColorString(appColors.contentTextColor));
        titleText.setTextColor(ColorParser.getColorFromColorString(appColors.contentTextColor));

        point1Text.setTextColor(ColorParser.getColorFromColorString(appColors.contentTextColor));
        point2Text.setTextColor(ColorParser.getColorFromColorString(appColors.contentTextColor));
        learnMoreText.setTextColor(ColorParser.getColorFromColorString(appColors.loginFooterColor));

        denyButton.setTextColor(ColorParser.getColorFromColorString(appColors.negativeButtonTextColor));
        ButtonTheme.themeButton(
                this,
                denyButton,
                appColors.negativeButtonColor,
                appColors.negativeButtonTextColor,
                appColors.negativeButtonHighlightColor,
                appColors.negativeButtonColor
        );

        allowButton.setTextColor(ColorParser.getColorFromColorString(appColors.submitButtonTextColor));
        ButtonTheme.themeButton(
                this,
                allowButton,
                appColors.submitButtonColor,
                appColors.submitButtonColor,
                appColors.submitButtonHighlightColor,
                appColors.submitButtonDisabledColor
        );

        // A ColorStateList uses the first entry whose states match, so the checked entry must come
        // before the empty set, which matches any state. Checked boxes get the primary button
        // color, and all others get the checkbox-off color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_checked },
                new int[] {  }
        };
        int[] colors = new int[] {
                ColorParser.getColorFromColorString(appColors.primaryButtonColor),
                ColorParser.getColorFromColorString(appColors.checkboxOff)
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        sacCheckBox.setButtonTintList(colorStateList);
        sacCheckBox.setTextColor(ColorParser.getColorFromColorString(appColors.contentTextColor));
    }
}
