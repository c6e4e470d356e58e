/*
 * Wraps the iv_create_form layout as a ViewBinding keeping the root plus a close button, a
 * CustomSpinner and an option text view. inflate builds the tree detached, optionally adds it to
 * the parent, and passes it to bind. bind checks four child ids in order, casts the root, and
 * throws naming the first id that is not found.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;
import com.beltara.UI.CustomSpinner;

public final class IvCreateFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final CustomSpinner typeSpinner;

  @NonNull
  public final AppCompatTextView formOptionText;

  private IvCreateFormBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton closeButton, @NonNull ImageView formOptions,
      @NonNull RelativeLayout rootLayout, @NonNull CustomSpinner typeSpinner,
      @NonNull AppCompatTextView formOptionText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.typeSpinner = typeSpinner;
    this.formOptionText = formOptionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvCreateFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the item root; attachToParent true requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.iv_create_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvCreateFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnClose;
      AppCompatImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      // iv_form_options is a required lookup: a layout without it makes bind throw naming
      // iv_form_options before spnType is checked.
      id = R.id.iv_form_options;
      ImageView formOptions = rootView.findViewById(id);
      if (formOptions == null) {
        break missingId;
      }

      // This cast involves no id lookup, so id still holds iv_form_options; a root that is not a
      // RelativeLayout fails here with ClassCastException instead of the missing-view message.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.spnType;
      // The lookup result is cast to the app's CustomSpinner, so the view under spnType must be
      // that class or a subclass, or bind throws ClassCastException.
      CustomSpinner typeSpinner = rootView.findViewById(id);
      if (typeSpinner == null) {
        break missingId;
      }

      id = R.id.tv_form_option;
      AppCompatTextView formOptionText = rootView.findViewById(id);
      if (formOptionText == null) {
        break missingId;
      }

      return new IvCreateFormBinding((RelativeLayout) rootView, closeButton, formOptions,
          rootLayout, typeSpinner, formOptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
