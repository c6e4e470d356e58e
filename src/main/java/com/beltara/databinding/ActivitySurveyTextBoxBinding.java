/*
 * Gives typed access to the views of the survey text box layout. The inflate overloads create
 * activity_survey_text_box detached, optionally append it to a parent, and pass the root to bind.
 * bind finds sixteen child IDs in a fixed order and throws NullPointerException naming the first
 * one that is absent. Otherwise it builds the binding through the private constructor. Callers
 * then read the final public fields, such as the three spinners and the restricted number input,
 * and call getRoot for the top ConstraintLayout.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.beltara.R;

/**
 * Built only inside bind, so every public field points at a view that bind found under the root it
 * was given.
 */
public final class ActivitySurveyTextBoxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateRangeLabel;

  @NonNull
  public final TextInputEditText edtPlaceHolder;

  @NonNull
  public final TextInputEditText edtQuestion;

  @NonNull
  public final TextView inputTypeLabel;

  @NonNull
  public final ConstraintLayout numberContainer;

  @NonNull
  public final TextView placeHolderLabel;

  @NonNull
  public final TextInputEditText restrictedNumber;

  @NonNull
  public final Spinner spnDate;

  @NonNull
  public final Spinner spnNumber;

  @NonNull
  public final Spinner spnType;

  @NonNull
  public final SwitchCompat switchRequired;

  /**
   * Stores the found views into final fields, so a binding's references never change after
   * construction.
   */
  private ActivitySurveyTextBoxBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateRangeLabel, @NonNull TextInputEditText edtPlaceHolder,
      @NonNull TextInputEditText edtQuestion, @NonNull TextView inputTypeLabel,
      @NonNull ConstraintLayout numberContainer, @NonNull TextView numberLabel,
      @NonNull TextView placeHolderLabel, @NonNull TextView questionLabel,
      @NonNull TextView restricLabel, @NonNull TextInputEditText restrictedNumber,
      @NonNull ConstraintLayout settingContainerLayout, @NonNull Spinner spnDate,
      @NonNull Spinner spnNumber, @NonNull Spinner spnType, @NonNull SwitchCompat switchRequired,
      @NonNull TextView tvSettings) {
    this.rootView = rootView;
    this.dateRangeLabel = dateRangeLabel;
    this.edtPlaceHolder = edtPlaceHolder;
    this.edtQuestion = edtQuestion;
    this.inputTypeLabel = inputTypeLabel;
    this.numberContainer = numberContainer;
    this.placeHolderLabel = placeHolderLabel;
    this.restrictedNumber = restrictedNumber;
    this.spnDate = spnDate;
    this.spnNumber = spnNumber;
    this.spnType = spnType;
    this.switchRequired = switchRequired;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyTextBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and then adds the view itself, so parent supplies
   * layout parameters even when attachToParent is false. If attachToParent is true, parent must be
   * non-null or addView throws.
   */
  @NonNull
  public static ActivitySurveyTextBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_survey_text_box, parent, false);
    // Attachment happens before bind, so a bind failure leaves the root already added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout because of the cast in the final step; otherwise
   * ClassCastException follows the sixteen lookups.
   */
  @NonNull
  public static ActivitySurveyTextBoxBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is reassigned before each lookup, so when a break leaves the block it still holds the ID
    // that returned null. Example: with numberLabel absent, the first five lookups pass, id is
    // R.id.numberLabel, and the message names that resource.
    missingId: {
      id = R.id.dateRangeLabel;
      TextView dateRangeLabel = rootView.findViewById(id);
      if (dateRangeLabel == null) {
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

      id = R.id.inputTypeLabel;
      TextView inputTypeLabel = rootView.findViewById(id);
      if (inputTypeLabel == null) {
        break missingId;
      }

      id = R.id.numberContainer;
      ConstraintLayout numberContainer = rootView.findViewById(id);
      if (numberContainer == null) {
        break missingId;
      }

      id = R.id.numberLabel;
      TextView numberLabel = rootView.findViewById(id);
      if (numberLabel == null) {
        break missingId;
      }

      id = R.id.placeHolderLabel;
      TextView placeHolderLabel = rootView.findViewById(id);
      if (placeHolderLabel == null) {
        break missingId;
      }

      id = R.id.questionLabel;
      TextView questionLabel = rootView.findViewById(id);
      if (questionLabel == null) {
        break missingId;
      }

      id = R.id.restricLabel;
      TextView restricLabel = rootView.findViewById(id);
      if (restricLabel == null) {
        break missingId;
      }

      id = R.id.restrictedNumber;
      TextInputEditText restrictedNumber = rootView.findViewById(id);
      if (restrictedNumber == null) {
        break missingId;
      }

      id = R.id.settingContainerLayout;
      ConstraintLayout settingContainerLayout = rootView.findViewById(id);
      if (settingContainerLayout == null) {
        break missingId;
      }

      id = R.id.spnDate;
      Spinner spnDate = rootView.findViewById(id);
      if (spnDate == null) {
        break missingId;
      }

      id = R.id.spnNumber;
      Spinner spnNumber = rootView.findViewById(id);
      if (spnNumber == null) {
        break missingId;
      }

      id = R.id.spnType;
      Spinner spnType = rootView.findViewById(id);
      if (spnType == null) {
        break missingId;
      }

      id = R.id.switchRequired;
      SwitchCompat switchRequired = rootView.findViewById(id);
      if (switchRequired == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = rootView.findViewById(id);
      if (tvSettings == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view.
      return new ActivitySurveyTextBoxBinding((ConstraintLayout) rootView, dateRangeLabel,
          edtPlaceHolder, edtQuestion, inputTypeLabel, numberContainer, numberLabel, placeHolderLabel,
          questionLabel, restricLabel, restrictedNumber, settingContainerLayout, spnDate, spnNumber,
          spnType, switchRequired, tvSettings);
    }
    // Runs only after a break. getResourceName converts the failing numeric ID into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
