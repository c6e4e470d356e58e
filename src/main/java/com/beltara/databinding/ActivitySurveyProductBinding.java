/*
 * Gives typed access to the views of the survey product layout. The inflate overloads create
 * activity_survey_product detached, optionally append it to a parent, and hand the root to bind.
 * bind looks up seven child IDs in order and throws NullPointerException naming the first absent
 * one; otherwise it builds the binding whose final fields callers read.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.beltara.R;

/**
 * Instances come only from bind through the private constructor, so each public field refers to a
 * view found under bind's root.
 */
public final class ActivitySurveyProductBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox allowMultiple;

  @NonNull
  public final TextInputEditText edtPlaceHolder;

  @NonNull
  public final TextInputEditText edtQuestion;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ProgressBar productPro;

  private ActivitySurveyProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox allowMultiple, @NonNull TextInputEditText edtPlaceHolder,
      @NonNull TextInputEditText edtQuestion, @NonNull ImageView image,
      @NonNull TextView placeHolderLabel, @NonNull ProgressBar productPro,
      @NonNull TextView questionLabel) {
    this.rootView = rootView;
    this.allowMultiple = allowMultiple;
    this.edtPlaceHolder = edtPlaceHolder;
    this.edtQuestion = edtQuestion;
    this.image = image;
    this.productPro = productPro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so that parent only shapes layout parameters, then adds the root itself when
   * attachToParent is true. That case needs a non-null parent.
   */
  @NonNull
  public static ActivitySurveyProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_survey_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySurveyProductBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id tracks the ID being looked up, so a break leaves it on the null one. Example: with image
    // absent, allowMultiple, edtPlaceHolder and edtQuestion are found, id is R.id.image, and the
    // message names that resource.
    missingId: {
      id = R.id.allowMultiple;
      CheckBox allowMultiple = rootView.findViewById(id);
      if (allowMultiple == null) {
        break missingId;
      }

      id = R.id.edtPlaceHolder;
      TextInputEditText edtPlaceHolder = rootView.findViewById(id);
      if (edtPlaceHolder == null) {
        break missingId;
      }

      id = R.id.edtQuestion;
      TextInputEditText edtQuestion = rootView.findViewById(id);
      if (edtQuestion == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.placeHolderLabel;
      TextView placeHolderLabel = rootView.findViewById(id);
      if (placeHolderLabel == null) {
        break missingId;
      }

      id = R.id.productPro;
      ProgressBar productPro = rootView.findViewById(id);
      if (productPro == null) {
        break missingId;
      }

      id = R.id.questionLabel;
      TextView questionLabel = rootView.findViewById(id);
      if (questionLabel == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeed. The cast needs rootView to be a
      // ConstraintLayout, or ClassCastException is thrown.
      return new ActivitySurveyProductBinding((ConstraintLayout) rootView, allowMultiple,
          edtPlaceHolder, edtQuestion, image, placeHolderLabel, productPro, questionLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
