/*
 * Binds the activity_web layout to typed fields for a progress bar, an inner LinearLayoutCompat, a
 * Toolbar and a WebView. inflate builds the tree and calls bind. bind finds each view by id under
 * the root, then casts the root to LinearLayoutCompat and hands all five to the private
 * constructor.
 */
package de.briratra.lebensmittel_warnung.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import de.briratra.lebensmittel_warnung.R;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ContentLoadingProgressBar addressLookingUp;

  /**
   * findViewById's generic result is cast at this assignment in bind, so a view of another class
   * under this id throws ClassCastException there.
   */
  @NonNull
  public final LinearLayoutCompat relativeLayout;

  @NonNull
  public final Toolbar toolbarWeb;

  @NonNull
  public final WebView webView;

  private ActivityWebBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ContentLoadingProgressBar addressLookingUp,
      @NonNull LinearLayoutCompat relativeLayout, @NonNull Toolbar toolbarWeb,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.addressLookingUp = addressLookingUp;
    this.relativeLayout = relativeLayout;
    this.toolbarWeb = toolbarWeb;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params to the inflater. addView attaches the root when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // address_looking_up and relativeLayout are also looked up by ContentMainBinding, because
      // all layouts share one R.id namespace. findViewById searches only this root and its
      // descendants, returning the first match.
      id = R.id.address_looking_up;
      ContentLoadingProgressBar addressLookingUp = rootView.findViewById(id);
      if (addressLookingUp == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      LinearLayoutCompat relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.toolbarWeb;
      Toolbar toolbarWeb = rootView.findViewById(id);
      if (toolbarWeb == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The root cast then throws ClassCastException
      // if the root is another type.
      return new ActivityWebBinding((LinearLayoutCompat) rootView, addressLookingUp, relativeLayout,
          toolbarWeb, webView);
    }
    // id holds the value from the step that broke out, so the message names that view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
