/*
 * Binds one card_view_row layout: a LinearLayoutCompat root with a CardView, an ImageView and four
 * TextViews under it. inflate creates a fresh tree on each call, and bind resolves each view by id
 * and wraps them. As a result, every binding holds its own set of views.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import de.briratra.lebensmittel_warnung.R;

public final class CardViewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageViewProdukt;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewGrund;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView textViewType;

  private CardViewRowBinding(@NonNull LinearLayoutCompat rootView, @NonNull CardView cardView,
      @NonNull ImageView imageViewProdukt, @NonNull TextView textViewDate,
      @NonNull TextView textViewGrund, @NonNull TextView textViewTitle,
      @NonNull TextView textViewType) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageViewProdukt = imageViewProdukt;
    this.textViewDate = textViewDate;
    this.textViewGrund = textViewGrund;
    this.textViewTitle = textViewTitle;
    this.textViewType = textViewType;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CardViewRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row. No parent is given, so the inflater builds no layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardViewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater give the root layout params matching that parent's
    // type, while attaching is left to addView. With attachToParent true, a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.card_view_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardViewRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      // The lookup order fixes which id is reported. If both textViewDate and textViewType are
      // absent, bind breaks at textViewDate and never reaches textViewType.
      id = R.id.card_view;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageViewProdukt;
      ImageView imageViewProdukt = rootView.findViewById(id);
      if (imageViewProdukt == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = rootView.findViewById(id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewGrund;
      TextView textViewGrund = rootView.findViewById(id);
      if (textViewGrund == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = rootView.findViewById(id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.textViewType;
      TextView textViewType = rootView.findViewById(id);
      if (textViewType == null) {
        break missingId;
      }

      // Every reference is non-null here. The root cast throws ClassCastException if the root is
      // not a LinearLayoutCompat.
      return new CardViewRowBinding((LinearLayoutCompat) rootView, cardView, imageViewProdukt,
          textViewDate, textViewGrund, textViewTitle, textViewType);
    }
    // Resolves the numeric id left from the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
