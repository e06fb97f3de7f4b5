/*
 * Wraps the image-bearing variant of the list-entry layout: a content text, an image and a title
 * under a LinearLayout root. Inflating hands the new tree to bind, which resolves each child by ID
 * into final fields. Bind fails fast with the resource name of the first child it cannot find, so
 * a broken layout surfaces on creation rather than later.
 */
package io.github.tonnyl.whatsnew.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import io.github.tonnyl.whatsnew.R;

public final class WhatsnewItemIosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemContentTextView;

  @NonNull
  public final ImageView itemImageView;

  @NonNull
  public final TextView itemTitleTextView;

  @NonNull
  public final LinearLayout root;

  private WhatsnewItemIosBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemContentTextView, @NonNull ImageView itemImageView,
      @NonNull TextView itemTitleTextView, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.itemContentTextView = itemContentTextView;
    this.itemImageView = itemImageView;
    this.itemTitleTextView = itemTitleTextView;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsnewItemIosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsnewItemIosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout parameters. Adding to parent is done by hand below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.whatsnew_item_ios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsnewItemIosBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported.
    int id;
    // The lookups run in the order content, image, title, so if both the image and the title are
    // absent, only the image's ID is reported. Each break leaves id at the ID that failed.
    missingId: {
      id = R.id.itemContentTextView;
      TextView itemContentTextView = rootView.findViewById(id);
      if (itemContentTextView == null) {
        break missingId;
      }

      id = R.id.itemImageView;
      ImageView itemImageView = rootView.findViewById(id);
      if (itemImageView == null) {
        break missingId;
      }

      id = R.id.itemTitleTextView;
      TextView itemTitleTextView = rootView.findViewById(id);
      if (itemTitleTextView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the passed view is not a LinearLayout. A view
      // missing a child fails earlier with the missing-view error instead.
      LinearLayout root = (LinearLayout) rootView;

      return new WhatsnewItemIosBinding((LinearLayout) rootView, itemContentTextView, itemImageView,
          itemTitleTextView, root);
    }
    // This is reached only through a break, so id always names a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
