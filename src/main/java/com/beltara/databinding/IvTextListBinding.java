/*
 * Binds the single answers text view of the iv_text_list layout. inflate inflates the layout
 * unattached, optionally adds it to the parent, and calls bind, which finds the view by ID or
 * throws a NullPointerException naming the missing ID.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

/**
 * A view binding class for the {@link android.widget.RelativeLayout} layout file
 * {@code iv_text_list.xml}.
 */
public final class IvTextListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView answersText;

  private IvTextListBinding(@NonNull RelativeLayout rootView, @NonNull TextView answersText) {
    this.rootView = rootView;
    this.answersText = answersText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvTextListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false so root is the layout root itself; addView attaches it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.iv_text_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvTextListBinding bind(@NonNull View rootView) {
    // With only one required view, a plain if takes the place of the labeled-block pattern used by
    // the bindings with several views.
    int id = R.id.tvAnswers;
    TextView answersText = rootView.findViewById(id);
    if (answersText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new IvTextListBinding((RelativeLayout) rootView, answersText);
  }
}
