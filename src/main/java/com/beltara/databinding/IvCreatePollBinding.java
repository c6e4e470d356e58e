/*
 * Gives typed access to the close button and option text field of the iv_create_poll layout.
 * inflate inflates the layout, optionally adds it to the parent, and passes the root to bind; bind
 * can also be called on a view that is already inflated. bind looks up each required child by ID
 * in a fixed order and throws with the resource name of the first one it cannot find.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.beltara.R;

/**
 * A view binding class for the {@link android.widget.RelativeLayout} layout file
 * {@code iv_create_poll.xml}.
 */
public final class IvCreatePollBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final TextInputEditText editText;

  private IvCreatePollBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull ImageView optionIcOw,
      @NonNull TextInputEditText editText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.editText = editText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvCreatePollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root itself, which bind casts;
    // attaching happens afterwards via addView.
    View root = inflater.inflate(R.layout.iv_create_poll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvCreatePollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      AppCompatImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      // The optionIcOw view must be present for bind to succeed, though no field keeps it.
      id = R.id.optionIcOw;
      ImageView optionIcOw = rootView.findViewById(id);
      if (optionIcOw == null) {
        break missingId;
      }

      id = R.id.textEditOption;
      TextInputEditText editText = rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      return new IvCreatePollBinding((RelativeLayout) rootView, closeButton, optionIcOw, editText);
    }
    // Here id holds the first ID whose lookup failed, since each step assigns id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
