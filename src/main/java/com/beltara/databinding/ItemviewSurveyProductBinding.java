/*
 * Wraps the itemview_survey_product layout as a ViewBinding holding a quantity field, three
 * spinners, a product container and a remove button. inflate builds the tree without attaching,
 * adds it to the parent when asked, and passes it to bind. bind looks up all six children by id in
 * a fixed order and constructs the binding only once every one is found.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ItemviewSurveyProductBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText quantityEdit;

  @NonNull
  public final Spinner prodSpinner;

  @NonNull
  public final LinearLayout productLinearLayout;

  @NonNull
  public final Spinner productSpinner;

  @NonNull
  public final AppCompatImageButton removeButton;

  @NonNull
  public final Spinner unitSpinner;

  private ItemviewSurveyProductBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText quantityEdit, @NonNull Spinner prodSpinner,
      @NonNull LinearLayout productLayout, @NonNull Spinner productSpinner,
      @NonNull AppCompatImageButton removeButton, @NonNull Spinner unitSpinner) {
    this.rootView = rootView;
    this.quantityEdit = quantityEdit;
    this.prodSpinner = prodSpinner;
    this.productLinearLayout = productLayout;
    this.productSpinner = productSpinner;
    this.removeButton = removeButton;
    this.unitSpinner = unitSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemviewSurveyProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies layout parameters while attach stays false, so the returned view is
    // the item root; attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.itemview_survey_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemviewSurveyProductBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores its id before the lookup, so a break leaves id naming the failing view: if
    // edtQuantity and prodSpinner exist but productLinearLayout is absent, the exception names
    // productLinearLayout and the later ids are never checked.
    missingId: {
      id = R.id.edtQuantity;
      EditText quantityEdit = rootView.findViewById(id);
      if (quantityEdit == null) {
        break missingId;
      }

      id = R.id.prodSpinner;
      Spinner prodSpinner = rootView.findViewById(id);
      if (prodSpinner == null) {
        break missingId;
      }

      id = R.id.productLinearLayout;
      LinearLayout productLayout = rootView.findViewById(id);
      if (productLayout == null) {
        break missingId;
      }

      id = R.id.productSpinner;
      Spinner productSpinner = rootView.findViewById(id);
      if (productSpinner == null) {
        break missingId;
      }

      id = R.id.remove;
      AppCompatImageButton removeButton = rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.unitSpinner;
      Spinner unitSpinner = rootView.findViewById(id);
      if (unitSpinner == null) {
        break missingId;
      }

      // The root is cast without a check; a layout whose top view is not a RelativeLayout fails
      // here with ClassCastException rather than the missing-view exception.
      return new ItemviewSurveyProductBinding((RelativeLayout) rootView, quantityEdit, prodSpinner,
          productLayout, productSpinner, removeButton, unitSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // findViewById searches the root and all its descendants, so a matching id anywhere in the
    // tree satisfies each lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
