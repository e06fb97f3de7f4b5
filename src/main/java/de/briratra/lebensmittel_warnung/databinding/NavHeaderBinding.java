/*
 * Binds the nav_header layout: an ImageView and three TextViews under a LinearLayoutCompat root.
 * inflate builds the tree from the layout and passes its root to bind. bind resolves the four
 * views by id and fails on the first absent one. Only then does it cast the root and construct the
 * binding.
 */
package de.briratra.lebensmittel_warnung.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import de.briratra.lebensmittel_warnung.R;

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView imageViewGeier;

  /**
   * The three text fields are each resolved by their own id. bind sets no content on any view; it
   * only stores references.
   */
  @NonNull
  public final TextView textViewInstallationId;

  @NonNull
  public final TextView textViewNotificationId;

  @NonNull
  public final TextView textViewNotificationIdTitle;

  /**
   * Private, so bind is the sole path here, and each reference has already been checked non-null.
   */
  private NavHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView imageViewGeier, @NonNull TextView textViewInstallationId,
      @NonNull TextView textViewNotificationId, @NonNull TextView textViewNotificationIdTitle) {
    this.rootView = rootView;
    this.imageViewGeier = imageViewGeier;
    this.textViewInstallationId = textViewInstallationId;
    this.textViewNotificationId = textViewNotificationId;
    this.textViewNotificationIdTitle = textViewNotificationIdTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached header. With a null parent, the inflater creates no layout params for
    // the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false and attaching is done by addView, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Checked in this order. The first id whose lookup returns null is the one the exception
      // names.
      id = R.id.imageViewGeier;
      ImageView imageViewGeier = rootView.findViewById(id);
      if (imageViewGeier == null) {
        break missingId;
      }

      id = R.id.textViewInstallationId;
      TextView textViewInstallationId = rootView.findViewById(id);
      if (textViewInstallationId == null) {
        break missingId;
      }

      id = R.id.textViewNotificationId;
      TextView textViewNotificationId = rootView.findViewById(id);
      if (textViewNotificationId == null) {
        break missingId;
      }

      id = R.id.textViewNotificationIdTitle;
      TextView textViewNotificationIdTitle = rootView.findViewById(id);
      if (textViewNotificationIdTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayoutCompat here, after all four lookups passed. A different
      // root type throws ClassCastException.
      return new NavHeaderBinding((LinearLayoutCompat) rootView, imageViewGeier,
          textViewInstallationId, textViewNotificationId, textViewNotificationIdTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
