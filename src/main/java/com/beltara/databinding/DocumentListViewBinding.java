/*
 * Binds the document_list_view layout to typed fields: inflate builds the view tree and hands it
 * to bind, which finds each required child by ID and constructs the binding. The resulting object
 * holds the RelativeLayout root, the circular icon and two text views; the card view must exist
 * but is not kept.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class DocumentListViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView documentIcon;

  @NonNull
  public final TextView leadDocument;

  @NonNull
  public final TextView uploadOn;

  private DocumentListViewBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView documentCardView, @NonNull CircleImageView documentIcon,
      @NonNull TextView leadDocument, @NonNull TextView uploadOn) {
    this.rootView = rootView;
    this.documentIcon = documentIcon;
    this.leadDocument = leadDocument;
    this.uploadOn = uploadOn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params without adding the
    // view; the root is added only when requested, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.document_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentListViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID into id before searching, so breaking out of this block leaves id
    // naming the first missing child.
    missingId: {
      id = R.id.documentCardView;
      CardView documentCardView = (CardView) rootView.findViewById(id);
      if (documentCardView == null) {
        break missingId;
      }

      id = R.id.documentIcon;
      CircleImageView documentIcon = (CircleImageView) rootView.findViewById(id);
      if (documentIcon == null) {
        break missingId;
      }

      id = R.id.leadDocument;
      TextView leadDocument = (TextView) rootView.findViewById(id);
      if (leadDocument == null) {
        break missingId;
      }

      id = R.id.uploadOn;
      TextView uploadOn = (TextView) rootView.findViewById(id);
      if (uploadOn == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a view of another type raises ClassCastException
      // here.
      return new DocumentListViewBinding((RelativeLayout) rootView, documentCardView, documentIcon,
          leadDocument, uploadOn);
    }
    // Turns the missing ID into its resource name so the exception message identifies which view
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
