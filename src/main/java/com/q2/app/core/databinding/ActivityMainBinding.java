/*
 * Binds the main screen layout: a DrawerLayout root whose children bnv, container and drawer are
 * found by id in bind. bind either returns a binding holding all three or throws, naming the first
 * id it could not find.
 */
package com.q2.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.q2.app.core.R;
import com.q2.q2_ui_components.widgets.q2drawer.Q2Drawer;

/** View binding for layout activity_main, in the shape the generator gives. */
public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout bnv;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Q2Drawer drawer;

  @NonNull
  public final DrawerLayout drawerLayout;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull LinearLayout bnv,
      @NonNull FrameLayout container, @NonNull Q2Drawer drawer,
      @NonNull DrawerLayout drawerLayout) {
    this.rootView = rootView;
    this.bnv = bnv;
    this.container = container;
    this.drawer = drawer;
    this.drawerLayout = drawerLayout;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other binding, inflation never attaches; the root is added to the parent here only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Lookups run in the order bnv, container, drawer; the first missing one ends the block with
    // id still set to it.
    int id;
    missingId: {
      id = R.id.bnv;
      LinearLayout bnv = rootView.findViewById(id);
      if (bnv == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.drawer;
      Q2Drawer drawer = rootView.findViewById(id);
      if (drawer == null) {
        break missingId;
      }

      // The root doubles as drawerLayout, so the layout's root must be a DrawerLayout or this cast
      // throws.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      return new ActivityMainBinding((DrawerLayout) rootView, bnv, container, drawer, drawerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
