/*
 * Screen with a push-enable switch and two links. The presenter drives it through the
 * PushSettingsView methods. onCreate reads SdkUtils from the launching intent, binds and themes
 * the views, hides the sac link when it is not allowed, and wires the listeners. onResume asks the
 * presenter to refresh, and the presenter answers by setting the switch, showing dialogs or
 * starting enrollment. The security-alerts link ends the screen with RESULT_OK and a route extra.
 * The close button ends it with no result.
 */
package com.q2.push.pushsettings;

import static com.q2.q2_ui_components.utils.ColorParser.getColorFromColorString;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.push.R;
import com.q2.q2_ui_components.theme.AppColors;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.sdk_interfaces.SdkUtils;

/**
 * Activity that displays enable switch and links
 */

public class PushSettingsActivity extends AppCompatActivity implements PushSettingsView {
    /**
     * createIntent writes the extra under this key and onCreate reads it back, so both must use
     * the same key.
     */
    private static final String KEY_SDK_UTILS = "sdk_utils";
    private static final String LOGGED_IN_USERNAME = "com.q2.pushsettings.logged_in_username";

    private static final String TAG = "PushSettingsActivity";

    private TextView titleText;

    private ImageView closeButton;
    private RelativeLayout headerLayout;
    private RelativeLayout backgroundLayout;
    private TextView enableText;
    private TextView enableDescriptionText;
    private SwitchCompat enableSwitch;
    private TextView securityAlertsLinkText;
    private RelativeLayout securityAlertsLinkContainer;
    private ImageView securityAlertsImage;
    private TextView sacLinkText;
    private RelativeLayout sacLinkContainer;
    private ImageView sacImage;

    private NotificationManagerCompat notificationManager;
    private SdkUtils sdkUtils;

    /**
     * Built in onCreate, which must run before onResume calls refresh on it.
     */
    private contract.PushSettingsPresenter presenter;



    /**
     * SdkUtils travels as a Parcelable extra, because onCreate reads it back with
     * getParcelableExtra.
     */
    public static Intent createIntent(Context context, SdkUtils sdkUtils) {
        Intent intent = new Intent(context, PushSettingsActivity.class);
        intent.putExtra(KEY_SDK_UTILS, sdkUtils);

        return intent;
    }

    /**
     * Runs once from onCreate. When sac via push is not allowed, it replaces the description with
     * the non-2FA warning and removes the sac link from the layout. Otherwise the layout's own
     * text and link stay as they are.
     */
    private void updateSacLinkVisibility() {
        if(!sdkUtils.isSacViaPushAllowed())
        {
            enableDescriptionText.setText(getString(R.string._t_mob_push_non_2fa_auto_enroll_warning_label));

            sacLinkContainer.setOnClickListener(null);
            sacLinkContainer.setClickable(false);
            sacLinkContainer.setVisibility(View.GONE);


        }

    }

    /**
     * finish() without setResult, so the caller gets the default RESULT_CANCELED and no route.
     */
    private void setCloseListener(){
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setSacListener() {
        sacLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPushEnrollment();
            }
        });
    }

    private void setSecurityAlertsListener() {
        securityAlertsLinkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithRoute("settings/alerts");
            }
        });


    }

    private void setSwitchListener() {
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // setPushSwitchChecked also fires this listener. isPressed() limits the calls to
                // user touches. Without it, the presenter's reset to false after the second-user
                // alert would call onPushDisabled and unenroll.
                if (compoundButton.isPressed()) {
                    if (isChecked) {
                        presenter.onPushEnabled();
                    } else {
                        presenter.onPushDisabled();
                    }
                }
            }
        });
    }

    /**
     * A header colour whose contrast with white is above 1.5 keeps the default light status-bar
     * icons. Otherwise it switches to dark icons. For example, black gives 21 and keeps light
     * icons, while white gives 1.0 and gets dark icons. Color.parseColor throws
     * IllegalArgumentException on a malformed colour string.
     */
    private void themeStatusBar(AppColors themeColors) {
        Window window = getWindow();
        if (window == null || themeColors == null) {
            return;
        }

        String bgColor = themeColors.headerBackgroundColor;
        double contrast = ColorUtils.calculateContrast(Color.WHITE, Color.parseColor(bgColor));
        window.setStatusBarColor(Color.parseColor(bgColor));
        if (contrast > 1.5) {
            // setSystemUiVisibility replaces every flag at once, so this also clears any
            // light-status-bar flag set earlier.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * Every text colour and icon tint comes from contentTextColor, and both the background and the
     * header use contentBackgroundColor. Only the status bar uses headerBackgroundColor.
     */
    private void themeViews() {
        AppColors themeColors = Theme.getThemeColors(this);
        themeStatusBar(themeColors);

        backgroundLayout.setBackgroundColor(getColorFromColorString(themeColors.contentBackgroundColor));
        enableText.setTextColor(getColorFromColorString(themeColors.contentTextColor));
        enableDescriptionText.setTextColor(getColorFromColorString(themeColors.contentTextColor));
        securityAlertsLinkText.setTextColor(getColorFromColorString(themeColors.contentTextColor));
        sacLinkText.setTextColor(getColorFromColorString(themeColors.contentTextColor));
        DrawableCompat.setTint(securityAlertsImage.getDrawable(), getColorFromColorString(themeColors.contentTextColor));
        DrawableCompat.setTint(sacImage.getDrawable(), getColorFromColorString(themeColors.contentTextColor));
        titleText.setTextColor(getColorFromColorString(themeColors.contentTextColor));

        DrawableCompat.setTint(closeButton.getDrawable(), getColorFromColorString(themeColors.contentTextColor));
        headerLayout.setBackgroundColor(getColorFromColorString(themeColors.contentBackgroundColor));

        // A ColorStateList takes the first entry whose states match. The empty set matches any
        // state, so it must come last as the unchecked fallback. If it came first, the checked
        // colour would never show.
        int[][] statesThumb = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] colorsThumb = new int[]{
                getColorFromColorString(themeColors.switchButtonColorOn),
                getColorFromColorString(themeColors.switchButtonColorOff)
        };

        ColorStateList thumbList = new ColorStateList(statesThumb, colorsThumb);
        enableSwitch.getThumbDrawable().setTintList(thumbList);


        // Same checked-then-fallback order as the thumb, applied to the track.
        int[][] statesTrack = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] colorsTrack = new int[]{
                getColorFromColorString(themeColors.switchButtonTrackColorOn),
                getColorFromColorString(themeColors.switchButtonTrackColorOff)
        };

        ColorStateList trackList = new ColorStateList(statesTrack, colorsTrack);
        enableSwitch.getTrackDrawable().setTintList(trackList);

    }

    /**
     * The extra key is the contract with whatever reads this activity's result.
     */
    public void finishWithRoute(String route) {
        Intent resultIntent = new Intent();

        resultIntent.putExtra("com.q2.module_interfaces.push.route_transition", route);

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    // PushSettingsView Methods
    @Override
    public void launchPushEnrollment() {
        // A missing "pushEnrollment" module is rethrown unchecked, so it ends the activity with an
        // exception instead of being ignored.
        try {
            SdkModuleStore.INSTANCE.getUIModule("pushEnrollment").start(this, null, 0);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void showOsSettingsDialog(OsPushNotificationSettingsDialog.SettingsDialogListener listener) {
        // A new dialog is created on each call. It reports back to the presenter only through the
        // listener passed in.
        OsPushNotificationSettingsDialog dialog = new OsPushNotificationSettingsDialog();
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "SETTINGS_DIALOG");
    }

    @Override
    public void showSecondUserAlert() {
        // The OK button only closes the alert. The presenter turns the switch off separately.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string._t_mob_push_second_user_alert_title)
                .setMessage(R.string._t_mob_push_second_user_alert)
                .setNeutralButton(R.string._t_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void setPushSwitchChecked(boolean checked) {
        // This fires the switch listener, but isPressed() is false, so the presenter is not called
        // again.
        enableSwitch.setChecked(checked);
    }

    // android.app.Activity overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before findViewById, and sdkUtils must be read
        // before the presenter and updateSacLinkVisibility use it. If the extra is absent,
        // getParcelableExtra returns null and updateSacLinkVisibility throws a
        // NullPointerException.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_settings);

        Intent intent = getIntent();
        sdkUtils = intent.getParcelableExtra(KEY_SDK_UTILS);

        backgroundLayout = findViewById(R.id.push_settings_background);

        enableText = findViewById(R.id.push_settings_enable_textview);
        enableDescriptionText = findViewById(R.id.push_settings_enable_description_textview);
        enableSwitch = findViewById(R.id.push_settings_enable_switch);

        securityAlertsLinkText = findViewById(R.id.push_settings_security_alerts_link_TextView);
        securityAlertsLinkContainer = findViewById(R.id.push_settings_security_alerts_link_container);
        securityAlertsImage = findViewById(R.id.push_settings_security_alerts_ImageView);

        sacLinkText = findViewById(R.id.push_settings_sac_link_TextView);
        sacLinkContainer = findViewById(R.id.push_settings_sac_link_container);
        sacImage = findViewById(R.id.push_settings_sac_ImageView);

        titleText = findViewById(R.id.push_settings_title);
        closeButton = findViewById(R.id.push_settings_close_button);
        headerLayout = findViewById(R.id.push_settings_header);

        notificationManager = NotificationManagerCompat.from(this);
        presenter = new PushSettingsPresenter(this, sdkUtils);


        // The views must be bound before theming, because themeViews dereferences each of them.
        themeViews();
        updateSacLinkVisibility();

        setSwitchListener();
        setSecurityAlertsListener();
        setSacListener();
        setCloseListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return, including coming back from the OS settings
        // screen. There the presenter rechecks whether OS notifications are on and either resumes
        // enabling or turns the switch back off.
        presenter.refresh();
    }
}
