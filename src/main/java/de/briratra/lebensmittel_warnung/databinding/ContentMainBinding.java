/*
 * Binds the content_main layout, either from its own inflate or when ActivityMain2Binding.bind
 * passes it the included view. bind resolves nine views by id, among them a RecyclerView, a
 * MaterialCardView, an ImageView, three TextViews, a Toolbar and a progress bar. It then casts the
 * root to LinearLayoutCompat and stores everything in final fields, so a binding exists only if
 * every view was found.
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
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import de.briratra.lebensmittel_warnung.R;

public final class ContentMainBinding implements ViewBinding {
  /**
   * When bound through ActivityMain2Binding, this is the view with id include_layout_content. The
   * cast in bind therefore requires that view to be a LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ContentLoadingProgressBar addressLookingUp;

  @NonNull
  public final RecyclerView cRecyclerView;

  /**
   * bind checks only that each id exists under the root, not that the image and the three update
   * texts sit inside this card.
   */
  @NonNull
  public final MaterialCardView cardViewUpdate;

  @NonNull
  public final ImageView imageViewUpdateProdukt;

  @NonNull
  public final LinearLayoutCompat relativeLayout;

  @NonNull
  public final TextView textViewUpdateDate;

  @NonNull
  public final TextView textViewUpdateGrund;

  @NonNull
  public final TextView textViewUpdateTitle;

  @NonNull
  public final Toolbar toolbar;

  private ContentMainBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ContentLoadingProgressBar addressLookingUp, @NonNull RecyclerView cRecyclerView,
      @NonNull MaterialCardView cardViewUpdate, @NonNull ImageView imageViewUpdateProdukt,
      @NonNull LinearLayoutCompat relativeLayout, @NonNull TextView textViewUpdateDate,
      @NonNull TextView textViewUpdateGrund, @NonNull TextView textViewUpdateTitle,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addressLookingUp = addressLookingUp;
    this.cRecyclerView = cRecyclerView;
    this.cardViewUpdate = cardViewUpdate;
    this.imageViewUpdateProdukt = imageViewUpdateProdukt;
    this.relativeLayout = relativeLayout;
    this.textViewUpdateDate = textViewUpdateDate;
    this.textViewUpdateGrund = textViewUpdateGrund;
    this.textViewUpdateTitle = textViewUpdateTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached, since the parent is null and attachToParent is false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is left to addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // Nine lookups run in this order, and the first null ends the block. For example, an absent
      // card_viewUpdate is reported even if toolbar is absent too.
      id = R.id.address_looking_up;
      ContentLoadingProgressBar addressLookingUp = rootView.findViewById(id);
      if (addressLookingUp == null) {
        break missingId;
      }

      id = R.id.cRecyclerView;
      RecyclerView cRecyclerView = rootView.findViewById(id);
      if (cRecyclerView == null) {
        break missingId;
      }

      id = R.id.card_viewUpdate;
      MaterialCardView cardViewUpdate = rootView.findViewById(id);
      if (cardViewUpdate == null) {
        break missingId;
      }

      id = R.id.imageViewUpdateProdukt;
      ImageView imageViewUpdateProdukt = rootView.findViewById(id);
      if (imageViewUpdateProdukt == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      LinearLayoutCompat relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.textViewUpdateDate;
      TextView textViewUpdateDate = rootView.findViewById(id);
      if (textViewUpdateDate == null) {
        break missingId;
      }

      id = R.id.textViewUpdateGrund;
      TextView textViewUpdateGrund = rootView.findViewById(id);
      if (textViewUpdateGrund == null) {
        break missingId;
      }

      id = R.id.textViewUpdateTitle;
      TextView textViewUpdateTitle = rootView.findViewById(id);
      if (textViewUpdateTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast follows all nine lookups, so a wrong root type surfaces as ClassCastException
      // only after every id was found.
      return new ContentMainBinding((LinearLayoutCompat) rootView, addressLookingUp, cRecyclerView,
          cardViewUpdate, imageViewUpdateProdukt, relativeLayout, textViewUpdateDate,
          textViewUpdateGrund, textViewUpdateTitle, toolbar);
    }
    // The message names the id from the step that failed. When bind is called from
    // ActivityMain2Binding.bind, this exception passes through that method uncaught.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
