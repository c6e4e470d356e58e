/*
 * Binds the activity_survey_customer layout. bind looks up seven ids under a ConstraintLayout root
 * in a fixed order and either builds the binding or throws NullPointerException naming the first
 * absent id. The ProgressBar, the two TextInputEditText inputs, the error RelativeLayout and its
 * TextView are exposed as public final fields. The two label TextViews must be present for bind to
 * succeed, but no field exposes them.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.beltara.R;

public final class ActivitySurveyCustomerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar customerPro;

  @NonNull
  public final TextInputEditText edtPlaceHolder;

  @NonNull
  public final TextInputEditText edtQuestion;

  @NonNull
  public final RelativeLayout errLayout;

  @NonNull
  public final TextView errMsg;

  /**
   * Parameter names differ from field names: progressBar goes to customerPro, placeholderInput to
   * edtPlaceHolder, questionInput to edtQuestion, errorLayout to errLayout and errorMessage to
   * errMsg.
   */
  private ActivitySurveyCustomerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextInputEditText placeholderInput,
      @NonNull TextInputEditText questionInput, @NonNull RelativeLayout errorLayout,
      @NonNull TextView errorMessage, @NonNull TextView placeholderLabel,
      @NonNull TextView questionLabel) {
    this.rootView = rootView;
    this.customerPro = progressBar;
    this.edtPlaceHolder = placeholderInput;
    this.edtQuestion = questionInput;
    this.errLayout = errorLayout;
    this.errMsg = errorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySurveyCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent only to get fitting LayoutParams. Attaching is done by
    // addView, which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_survey_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySurveyCustomerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below with its id.
    int id;
    // Each lookup sets id first, so a break leaves id naming the view just found missing. For
    // example, a layout lacking errMsg stops at that check and reports errMsg, even if
    // placeHolderLabel is also absent.
    missingId: {
      id = R.id.customerPro;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.edtPlaceHolder;
      TextInputEditText placeholderInput = (TextInputEditText) rootView.findViewById(id);
      if (placeholderInput == null) {
        break missingId;
      }

      id = R.id.edtQuestion;
      TextInputEditText questionInput = (TextInputEditText) rootView.findViewById(id);
      if (questionInput == null) {
        break missingId;
      }

      id = R.id.errLayout;
      RelativeLayout errorLayout = (RelativeLayout) rootView.findViewById(id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.errMsg;
      TextView errorMessage = (TextView) rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.placeHolderLabel;
      TextView placeholderLabel = (TextView) rootView.findViewById(id);
      if (placeholderLabel == null) {
        break missingId;
      }

      id = R.id.questionLabel;
      TextView questionLabel = (TextView) rootView.findViewById(id);
      if (questionLabel == null) {
        break missingId;
      }

      // Casting the root requires the layout's top-level view to be a ConstraintLayout.
      return new ActivitySurveyCustomerBinding((ConstraintLayout) rootView, progressBar,
          placeholderInput, questionInput, errorLayout, errorMessage, placeholderLabel,
          questionLabel);
    }
    // getResourceName turns the numeric id into its package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
