/*
 * Gives typed access to the views of the survey image layout. Both inflate overloads build the
 * activity_survey_image layout detached, add it to a parent only if asked, and then pass the root
 * to bind. bind finds fourteen child IDs in a fixed order and throws NullPointerException at the
 * first one that is absent; otherwise it builds the binding through the private constructor.
 * Callers then read the final public fields, and getRoot returns the top ConstraintLayout.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.beltara.R;

/**
 * Only bind calls the private constructor, so every public field points at a view that bind found
 * under the root it was given.
 */
public final class ActivitySurveyImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatRadioButton both;

  @NonNull
  public final RadioGroup chooseType;

  @NonNull
  public final TextInputEditText edtPlaceHolder;

  @NonNull
  public final TextInputEditText edtQuestion;

  @NonNull
  public final AppCompatRadioButton gallery;

  @NonNull
  public final AppCompatRadioButton live;

  @NonNull
  public final SwitchCompat switchRequired;

  /**
   * Assigns each kept view once into a final field, so a binding's references never change after
   * it is built.
   */
  private ActivitySurveyImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatRadioButton both, @NonNull RadioGroup chooseType,
      @NonNull TextInputEditText edtPlaceHolder, @NonNull TextInputEditText edtQuestion,
      @NonNull AppCompatRadioButton gallery, @NonNull TextView imageQuestionLabel,
      @NonNull AppCompatRadioButton live, @NonNull AppCompatTextView mediaType,
      @NonNull RelativeLayout noteLayout, @NonNull TextView placeHolderLabel,
      @NonNull ConstraintLayout settingContainerLayout, @NonNull SwitchCompat switchRequired,
      @NonNull TextView tvNote, @NonNull TextView tvSettings) {
    this.rootView = rootView;
    this.both = both;
    this.chooseType = chooseType;
    this.edtPlaceHolder = edtPlaceHolder;
    this.edtQuestion = edtQuestion;
    this.gallery = gallery;
    this.live = live;
    this.switchRequired = switchRequired;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySurveyImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so parent only supplies layout parameters.
   * Attachment, if requested, is done afterwards with addView. If attachToParent is true, parent
   * must be non-null, or addView throws.
   */
  @NonNull
  public static ActivitySurveyImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_survey_image, parent, false);
    // The root is added to parent before bind runs, so if bind then throws, the root stays
    // attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout because of the cast in the final step; any other root type
   * throws ClassCastException once all lookups pass.
   */
  @NonNull
  public static ActivitySurveyImageBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID that returned
    // null. Example: if gallery is absent, the lookups for both, chooseType, edtPlaceHolder and
    // edtQuestion succeed, id becomes R.id.gallery, and the message names that resource.
    missingId: {
      id = R.id.both;
      AppCompatRadioButton both = rootView.findViewById(id);
      if (both == null) {
        break missingId;
      }

      id = R.id.chooseType;
      RadioGroup chooseType = rootView.findViewById(id);
      if (chooseType == null) {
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

      id = R.id.gallery;
      AppCompatRadioButton gallery = rootView.findViewById(id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.imageQuestionLabel;
      TextView imageQuestionLabel = rootView.findViewById(id);
      if (imageQuestionLabel == null) {
        break missingId;
      }

      id = R.id.live;
      AppCompatRadioButton live = rootView.findViewById(id);
      if (live == null) {
        break missingId;
      }

      id = R.id.mediaType;
      AppCompatTextView mediaType = rootView.findViewById(id);
      if (mediaType == null) {
        break missingId;
      }

      id = R.id.noteLayout;
      RelativeLayout noteLayout = rootView.findViewById(id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.placeHolderLabel;
      TextView placeHolderLabel = rootView.findViewById(id);
      if (placeHolderLabel == null) {
        break missingId;
      }

      id = R.id.settingContainerLayout;
      ConstraintLayout settingContainerLayout = rootView.findViewById(id);
      if (settingContainerLayout == null) {
        break missingId;
      }

      id = R.id.switchRequired;
      SwitchCompat switchRequired = rootView.findViewById(id);
      if (switchRequired == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView tvNote = rootView.findViewById(id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      TextView tvSettings = rootView.findViewById(id);
      if (tvSettings == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups above returned a view.
      return new ActivitySurveyImageBinding((ConstraintLayout) rootView, both, chooseType,
          edtPlaceHolder, edtQuestion, gallery, imageQuestionLabel, live, mediaType, noteLayout,
          placeHolderLabel, settingContainerLayout, switchRequired, tvNote, tvSettings);
    }
    // Runs only after a break. getResourceName turns the failing numeric ID into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
