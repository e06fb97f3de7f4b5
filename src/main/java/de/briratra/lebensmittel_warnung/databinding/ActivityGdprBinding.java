/*
 * Binds the views of the activity_gdpr layout to typed fields. inflate builds the view tree from
 * that layout and hands its root to bind, which looks up twelve views by id and passes them, with
 * the root, to the private constructor. Every field is final and set once there, so a binding
 * either holds all twelve views or is never created. The root must be a ScrollView, and bind casts
 * it only after all twelve lookups succeed.
 */
package de.briratra.lebensmittel_warnung.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import de.briratra.lebensmittel_warnung.R;

public final class ActivityGdprBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is kept private and exposed only through getRoot as a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final ImageView imageView;

  /**
   * llPage0, llPage1, llPage2 and llPages are separate lookups. bind does not check how they nest,
   * only that each id is found somewhere under the root.
   */
  @NonNull
  public final LinearLayoutCompat llPage0;

  @NonNull
  public final LinearLayoutCompat llPage1;

  @NonNull
  public final LinearLayoutCompat llPage2;

  @NonNull
  public final LinearLayoutCompat llPages;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textViewP;

  @NonNull
  public final TextView tvNonPersonalisedInfo1;

  @NonNull
  public final TextView tvServiceInfo1;

  @NonNull
  public final TextView tvServiceInfo2;

  @NonNull
  public final TextView tvText1;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityGdprBinding(@NonNull ScrollView rootView, @NonNull Button buttonOk,
      @NonNull ImageView imageView, @NonNull LinearLayoutCompat llPage0,
      @NonNull LinearLayoutCompat llPage1, @NonNull LinearLayoutCompat llPage2,
      @NonNull LinearLayoutCompat llPages, @NonNull TextView textView,
      @NonNull TextView textViewP, @NonNull TextView tvNonPersonalisedInfo1,
      @NonNull TextView tvServiceInfo1, @NonNull TextView tvServiceInfo2,
      @NonNull TextView tvText1) {
    this.rootView = rootView;
    this.buttonOk = buttonOk;
    this.imageView = imageView;
    this.llPage0 = llPage0;
    this.llPage1 = llPage1;
    this.llPage2 = llPage2;
    this.llPages = llPages;
    this.textView = textView;
    this.textViewP = textViewP;
    this.tvNonPersonalisedInfo1 = tvNonPersonalisedInfo1;
    this.tvServiceInfo1 = tvServiceInfo1;
    this.tvServiceInfo2 = tvServiceInfo2;
    this.tvText1 = tvText1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same object that was passed to bind, narrowed to ScrollView by the cast there.
    return rootView;
  }

  @NonNull
  public static ActivityGdprBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build layout params for the root, and the
    // result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGdprBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when the caller asked to, so parent is used only to
    // create the root's layout params. The attach happens below as a separate addView.
    View root = inflater.inflate(R.layout.activity_gdpr, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because addView on a null parent
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGdprBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first null. When several ids are absent, the
      // exception names the earliest one in this sequence. For example, with both imageView and
      // tvText1 absent, it reports imageView.
      id = R.id.buttonOk;
      Button buttonOk = rootView.findViewById(id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.llPage0;
      LinearLayoutCompat llPage0 = rootView.findViewById(id);
      if (llPage0 == null) {
        break missingId;
      }

      id = R.id.llPage1;
      LinearLayoutCompat llPage1 = rootView.findViewById(id);
      if (llPage1 == null) {
        break missingId;
      }

      id = R.id.llPage2;
      LinearLayoutCompat llPage2 = rootView.findViewById(id);
      if (llPage2 == null) {
        break missingId;
      }

      id = R.id.llPages;
      LinearLayoutCompat llPages = rootView.findViewById(id);
      if (llPages == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textViewP;
      TextView textViewP = rootView.findViewById(id);
      if (textViewP == null) {
        break missingId;
      }

      id = R.id.tvNonPersonalisedInfo1;
      TextView tvNonPersonalisedInfo1 = rootView.findViewById(id);
      if (tvNonPersonalisedInfo1 == null) {
        break missingId;
      }

      id = R.id.tvServiceInfo1;
      TextView tvServiceInfo1 = rootView.findViewById(id);
      if (tvServiceInfo1 == null) {
        break missingId;
      }

      id = R.id.tvServiceInfo2;
      TextView tvServiceInfo2 = rootView.findViewById(id);
      if (tvServiceInfo2 == null) {
        break missingId;
      }

      id = R.id.tvText1;
      TextView tvText1 = rootView.findViewById(id);
      if (tvText1 == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view. The cast throws ClassCastException
      // if the root is not a ScrollView.
      return new ActivityGdprBinding((ScrollView) rootView, buttonOk, imageView, llPage0, llPage1,
          llPage2, llPages, textView, textViewP, tvNonPersonalisedInfo1, tvServiceInfo1,
          tvServiceInfo2, tvText1);
    }
    // id still holds the value assigned just before the failed lookup, so getResourceName yields
    // the name of that view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
