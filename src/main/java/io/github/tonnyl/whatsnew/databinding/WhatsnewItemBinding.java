/*
 * Wraps a list-entry layout holding a title and a content text view under a LinearLayout root.
 * Callers either inflate the layout, which passes the new view tree to bind, or call bind on a
 * view they already have. Bind looks up each child by ID and stops at the first one missing,
 * throwing with that ID's resource name.
 */
package io.github.tonnyl.whatsnew.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.github.tonnyl.whatsnew.R;

public final class WhatsnewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemContentTextView;

  @NonNull
  public final TextView itemTitleTextView;

  @NonNull
  public final LinearLayout root;

  private WhatsnewItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemContentTextView, @NonNull TextView itemTitleTextView,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.itemContentTextView = itemContentTextView;
    this.itemTitleTextView = itemTitleTextView;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsnewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the root's layout_ attributes, and the view is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsnewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets parent supply layout parameters, and attaching happens
    // separately below. So parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.whatsnew_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsnewItemBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    // A failed lookup breaks out of this block while id still holds the ID that failed, so the
    // error below can name it. The return inside is reached only when every lookup succeeds.
    missingId: {
      id = R.id.itemContentTextView;
      TextView itemContentTextView = rootView.findViewById(id);
      if (itemContentTextView == null) {
        break missingId;
      }

      id = R.id.itemTitleTextView;
      TextView itemTitleTextView = rootView.findViewById(id);
      if (itemTitleTextView == null) {
        break missingId;
      }

      // The passed view itself must be a LinearLayout, or this cast throws ClassCastException. The
      // root field and rootView end up as the same object.
      LinearLayout root = (LinearLayout) rootView;

      return new WhatsnewItemBinding((LinearLayout) rootView, itemContentTextView, itemTitleTextView,
          root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
