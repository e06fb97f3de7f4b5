/*
 * Binds the activity_main2 layout, which has a DrawerLayout root, a nested content layout and a
 * NavigationView. inflate builds the tree and calls bind. The nested layout is wrapped in its own
 * ContentMainBinding, so that class's bind checks all of its views before this one finishes.
 */
package de.briratra.lebensmittel_warnung.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;

import de.briratra.lebensmittel_warnung.R;

public final class ActivityMain2Binding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView, since bind stores the cast root in both fields.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ContentMainBinding includeLayoutContent;

  @NonNull
  public final NavigationView navView;

  private ActivityMain2Binding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull ContentMainBinding includeLayoutContent,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.includeLayoutContent = includeLayoutContent;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMain2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching needs a non-null parent and is done
    // by addView.
    View root = inflater.inflate(R.layout.activity_main2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMain2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a DrawerLayout fails with
      // ClassCastException rather than a missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.include_layout_content;
      View includeLayoutContent = rootView.findViewById(id);
      if (includeLayoutContent == null) {
        break missingId;
      }
      // ContentMainBinding.bind throws its own NullPointerException naming the missing inner id.
      // That exception propagates before nav_view is checked.
      ContentMainBinding binding_includeLayoutContent = ContentMainBinding.bind(includeLayoutContent);

      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      // Reached only when both the included layout and nav_view were found. The root is passed
      // twice, as rootView and as drawerLayout.
      return new ActivityMain2Binding((DrawerLayout) rootView, drawerLayout,
          binding_includeLayoutContent, navView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
