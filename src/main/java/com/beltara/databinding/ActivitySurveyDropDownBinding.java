/*
 * Binds the activity_survey_drop_down layout. bind checks thirteen ids under a ConstraintLayout
 * root in a fixed order, then builds the binding or throws NullPointerException naming the first
 * id it cannot find. Five views are public final fields: the add-option RelativeLayout, the
 * placeholder and question inputs, the options RecyclerView and the required switch. The other
 * containers and labels, and the add ImageView, must be present for bind to succeed, but no field
 * exposes them.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.beltara.R;

public final class ActivitySurveyDropDownBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout addOptionContainer;

  @NonNull
  public final TextInputEditText edtPlaceHolder;

  @NonNull
  public final TextInputEditText edtQuestion;

  @NonNull
  public final RecyclerView optionsList;

  @NonNull
  public final SwitchCompat switchRequired;

  /**
   * Takes all thirteen looked-up views in bind's order. questionEdt fills edtQuestion,
   * placeholderInput fills edtPlaceHolder and requiredSwitch fills switchRequired.
   */
  private ActivitySurveyDropDownBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout addOptionContainer,
      @NonNull ConstraintLayout answerContainerLayout, @NonNull TextView answerOptionLabel,
      @NonNull TextInputEditText placeholderInput, @NonNull TextInputEditText questionEdt,
      @NonNull ImageView imgOptionAdd, @NonNull ConstraintLayout optionContainerLayout,
      @NonNull TextView placeholderLabel, @NonNull TextView questionLabel,
      @NonNull RecyclerView optionsList, @NonNull ConstraintLayout settingContainerLayout,
      @NonNull SwitchCompat requiredSwitch, @NonNull TextView settingsTitle) {
    this.rootView = rootView;
    this.addOptionContainer = addOptionContainer;
    this.edtPlaceHolder = placeholderInput;
    this.edtQuestion = questionEdt;
    this.optionsList = optionsList;
    this.switchRequired = requiredSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyDropDownBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySurveyDropDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for the root without attaching it.
    // addView then attaches it only on request, and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_survey_drop_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySurveyDropDownBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below with its id.
    int id;
    // Every lookup sets id before findViewById, so a break leaves id on the absent view. If both
    // imgOptionAdd and tvSettings are absent, the message names imgOptionAdd because it is checked
    // earlier.
    missingId: {
      id = R.id.addOptionContainer;
      RelativeLayout addOptionContainer = (RelativeLayout) rootView.findViewById(id);
      if (addOptionContainer == null) {
        break missingId;
      }

      id = R.id.answerContainerLayout;
      ConstraintLayout answerContainerLayout = (ConstraintLayout) rootView.findViewById(id);
      if (answerContainerLayout == null) {
        break missingId;
      }

      id = R.id.answerOptionLabel;
      TextView answerOptionLabel = (TextView) rootView.findViewById(id);
      if (answerOptionLabel == null) {
        break missingId;
      }

      id = R.id.edtPlaceHolder;
      TextInputEditText placeholderInput = (TextInputEditText) rootView.findViewById(id);
      if (placeholderInput == null) {
        break missingId;
      }

      // Field names differ from ids: optionsList is rvOptionsList.
      id = R.id.edt_question;
      // This id uses an underscore, edt_question, unlike the camelCase ids around it; the view
      // found here is stored as edtQuestion.
      TextInputEditText questionEdt = (TextInputEditText) rootView.findViewById(id);
      if (questionEdt == null) {
        break missingId;
      }

      id = R.id.imgOptionAdd;
      ImageView imgOptionAdd = (ImageView) rootView.findViewById(id);
      if (imgOptionAdd == null) {
        break missingId;
      }

      id = R.id.optionContainerLayout;
      ConstraintLayout optionContainerLayout = (ConstraintLayout) rootView.findViewById(id);
      if (optionContainerLayout == null) {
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

      id = R.id.rvOptionsList;
      RecyclerView optionsList = (RecyclerView) rootView.findViewById(id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.settingContainerLayout;
      ConstraintLayout settingContainerLayout = (ConstraintLayout) rootView.findViewById(id);
      if (settingContainerLayout == null) {
        break missingId;
      }

      id = R.id.switchRequired;
      // The view under this id must be a SwitchCompat; a view of any other type fails the cast
      // with ClassCastException.
      SwitchCompat requiredSwitch = (SwitchCompat) rootView.findViewById(id);
      if (requiredSwitch == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView settingsTitle = (TextView) rootView.findViewById(id);
      if (settingsTitle == null) {
        break missingId;
      }

      // This line is reached only when all thirteen lookups succeed, and the cast needs the root
      // to be a ConstraintLayout.
      return new ActivitySurveyDropDownBinding((ConstraintLayout) rootView, addOptionContainer,
          answerContainerLayout, answerOptionLabel, placeholderInput, questionEdt, imgOptionAdd,
          optionContainerLayout, placeholderLabel, questionLabel, optionsList,
          settingContainerLayout, requiredSwitch, settingsTitle);
    }
    // Only a break reaches here. getResourceName converts the int id into its package:id/name
    // form, such as one ending in id/tvSettings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
