/*
 * Finds the four views of the user authorization layout once and keeps them as fields, so callers
 * reach them without further lookups. inflate builds the layout and hands its root to bind. bind
 * looks each view up by id and either returns a binding or throws naming the first id it could not
 * find.
 */
package com.q2.q2_2fa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.q2.q2_2fa.R;

/** View binding for layout activity_user_authorization, in the shape the generator gives. */
public final class ActivityUserAuthorizationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button confirmAuthButton;

  @NonNull
  public final Button denyAuthButton;

  @NonNull
  public final Button explanationButton;

  @NonNull
  public final TextView userAuthText;

  private ActivityUserAuthorizationBinding(@NonNull LinearLayout rootView,
      @NonNull Button confirmAuthButton, @NonNull Button denyAuthButton,
      @NonNull Button explanationButton, @NonNull TextView userAuthText) {
    this.rootView = rootView;
    this.confirmAuthButton = confirmAuthButton;
    this.denyAuthButton = denyAuthButton;
    this.explanationButton = explanationButton;
    this.userAuthText = userAuthText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so the value returned is the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_user_authorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserAuthorizationBinding bind(@NonNull View rootView) {
    // Holds the last id looked up, so after a break it names the view that was missing.
    int id;
    // Any missing view jumps straight to the error after this block; reaching the end of the block
    // means all four views were found.
    missingId: {
      id = R.id.confirm_auth_button;
      Button confirmAuthButton = rootView.findViewById(id);
      if (confirmAuthButton == null) {
        break missingId;
      }

      id = R.id.deny_auth_button;
      Button denyAuthButton = rootView.findViewById(id);
      if (denyAuthButton == null) {
        break missingId;
      }

      id = R.id.explanation_button;
      Button explanationButton = rootView.findViewById(id);
      if (explanationButton == null) {
        break missingId;
      }

      id = R.id.user_auth_text;
      TextView userAuthText = rootView.findViewById(id);
      if (userAuthText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityUserAuthorizationBinding((LinearLayout) rootView, confirmAuthButton,
          denyAuthButton, explanationButton, userAuthText);
    }
    // Turns the id into its package:id/name form, for example ending in id/deny_auth_button, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
