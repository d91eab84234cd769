/*
 * Binds the views of the biometrics settings layout to typed fields, so code can reach them
 * without its own lookups. inflate builds the view tree and hands it to bind. bind finds each
 * required child by id and either returns a binding holding them all or throws, naming the first
 * id it could not find. The layout's root must be a LinearLayout, which serves both as getRoot and
 * as biometricsSettingsLayout.
 */
package com.q2.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.q2.app.core.R;

/**
 * View binding for layout activity_biometrics_settings, in the shape the view-binding generator gives.
 */
public final class ActivityBiometricsSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView biometricsEnableFeatureContent;

  @NonNull
  public final TextView biometricsEnableFeatureTitle;

  @NonNull
  public final TextView biometricsFeatureDescriptionContent;

  @NonNull
  public final TextView biometricsFeatureDescriptionTitle;

  @NonNull
  public final LinearLayout biometricsSettingsLayout;

  @NonNull
  public final SwitchCompat biometricsSwitch;

  @NonNull
  public final Toolbar settingsToolbar;

  @NonNull
  public final View toolbarDivider;

  private ActivityBiometricsSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView biometricsEnableFeatureContent, @NonNull TextView biometricsEnableFeatureTitle,
      @NonNull TextView biometricsFeatureDescriptionContent,
      @NonNull TextView biometricsFeatureDescriptionTitle,
      @NonNull LinearLayout biometricsSettingsLayout, @NonNull SwitchCompat biometricsSwitch,
      @NonNull Toolbar settingsToolbar, @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.biometricsEnableFeatureContent = biometricsEnableFeatureContent;
    this.biometricsEnableFeatureTitle = biometricsEnableFeatureTitle;
    this.biometricsFeatureDescriptionContent = biometricsFeatureDescriptionContent;
    this.biometricsFeatureDescriptionTitle = biometricsFeatureDescriptionTitle;
    this.biometricsSettingsLayout = biometricsSettingsLayout;
    this.biometricsSwitch = biometricsSwitch;
    this.settingsToolbar = settingsToolbar;
    this.toolbarDivider = toolbarDivider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBiometricsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBiometricsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false, so the parent only supplies layout parameters. The view
    // is added by hand below when attachToParent is true, and bind then runs on the root either
    // way.
    View root = inflater.inflate(R.layout.activity_biometrics_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBiometricsSettingsBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it names the view that was missing.
    int id;
    // The labeled block lets any failed lookup jump straight to the error at the end, without
    // nested ifs.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.biometrics_enable_feature_content;
      TextView biometricsEnableFeatureContent = rootView.findViewById(id);
      if (biometricsEnableFeatureContent == null) {
        break missingId;
      }

      id = R.id.biometrics_enable_feature_title;
      TextView biometricsEnableFeatureTitle = rootView.findViewById(id);
      if (biometricsEnableFeatureTitle == null) {
        break missingId;
      }

      id = R.id.biometrics_feature_description_content;
      TextView biometricsFeatureDescriptionContent = rootView.findViewById(id);
      if (biometricsFeatureDescriptionContent == null) {
        break missingId;
      }

      id = R.id.biometrics_feature_description_title;
      TextView biometricsFeatureDescriptionTitle = rootView.findViewById(id);
      if (biometricsFeatureDescriptionTitle == null) {
        break missingId;
      }

      // The root itself is this layout, so it is cast instead of looked up. A root of another type
      // would throw ClassCastException, not the missing-view error.
      LinearLayout biometricsSettingsLayout = (LinearLayout) rootView;

      id = R.id.biometrics_switch;
      SwitchCompat biometricsSwitch = rootView.findViewById(id);
      if (biometricsSwitch == null) {
        break missingId;
      }

      id = R.id.settings_toolbar;
      Toolbar settingsToolbar = rootView.findViewById(id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_divider;
      View toolbarDivider = rootView.findViewById(id);
      if (toolbarDivider == null) {
        break missingId;
      }

      return new ActivityBiometricsSettingsBinding((LinearLayout) rootView, avatar,
          biometricsEnableFeatureContent, biometricsEnableFeatureTitle,
          biometricsFeatureDescriptionContent, biometricsFeatureDescriptionTitle,
          biometricsSettingsLayout, biometricsSwitch, settingsToolbar, toolbarDivider);
    }
    // getResourceName gives the full package:id/entry name; a missing switch, for example, yields
    // the message ending in the app package followed by :id/biometrics_switch.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means callers never get a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
