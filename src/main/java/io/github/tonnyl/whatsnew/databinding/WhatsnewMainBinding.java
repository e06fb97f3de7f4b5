/*
 * Wraps the main screen layout, whose RelativeLayout root holds a button, a RecyclerView for the
 * items and a title text view. Both inflate overloads end in bind, which finds each child by ID
 * and keeps it in a final field. A missing child raises NullPointerException naming the absent ID,
 * and getRoot returns the same RelativeLayout that the root field holds.
 */
package io.github.tonnyl.whatsnew.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import io.github.tonnyl.whatsnew.R;

public final class WhatsnewMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView titleTextView;

  private WhatsnewMainBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull RecyclerView itemsRecyclerView, @NonNull RelativeLayout root,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.button = button;
    this.itemsRecyclerView = itemsRecyclerView;
    this.root = root;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsnewMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsnewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent for its layout parameters but not attached; the
    // optional attach step that follows requires parent to be non-null.
    View root = inflater.inflate(R.layout.whatsnew_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsnewMainBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    // Every child lookup either succeeds or breaks out with id set to the failing ID. Reaching the
    // return means the button, RecyclerView and title were all found.
    missingId: {
      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.itemsRecyclerView;
      RecyclerView itemsRecyclerView = rootView.findViewById(id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      // The cast comes before the title lookup. A root that is not a RelativeLayout therefore
      // throws ClassCastException even if titleTextView is also missing, and the missing-view
      // error never appears.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.titleTextView;
      TextView titleTextView = rootView.findViewById(id);
      if (titleTextView == null) {
        break missingId;
      }

      return new WhatsnewMainBinding((RelativeLayout) rootView, button, itemsRecyclerView, root,
          titleTextView);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
