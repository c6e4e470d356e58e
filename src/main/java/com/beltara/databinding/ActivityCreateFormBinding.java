/*
 * Binds the views of the activity_create_form layout so callers get typed references instead of
 * repeated findViewById calls. Both inflate overloads inflate the layout without attaching it,
 * optionally add it to a parent, and then pass the root to bind. bind looks up thirteen views by
 * ID and stops at the first one that is absent, throwing a NullPointerException that names that
 * ID. When all thirteen exist it builds the binding, which keeps only the root and six of those
 * views as fields. The root passed to bind must be a ConstraintLayout.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

/**
 * Instances are built only by bind, through the private constructor, so every public field refers
 * to a view that was found in the bound hierarchy.
 */
public final class ActivityCreateFormBinding implements ViewBinding {
  /**
   * The root handed to bind, cast to ConstraintLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This one comes from createFormOptionContainer; the others are named after their layout IDs.
   */
  @NonNull
  public final RelativeLayout optionContainer;

  @NonNull
  public final TextInputEditText edtFromQuestion;

  @NonNull
  public final ProgressBar proCreateForm;

  /**
   * Looked up under R.id.rvFormOptionsList; nothing here sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView optionsList;

  /**
   * Looked up under R.id.switchCompactView.
   */
  @NonNull
  public final SwitchCompat compactViewSwitch;

  /**
   * Looked up under R.id.switchGeoLocation.
   */
  @NonNull
  public final SwitchCompat geoLocationSwitch;

  /**
   * Receives every view bind found, in the order bind checks them, but stores only the root and
   * six of them. The three containers, the add-option image and the three text views are accepted
   * and then dropped, yet they must still exist for bind to succeed.
   */
  private ActivityCreateFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerFormAllQuestion,
      @NonNull ConstraintLayout containerFormQuestion,
      @NonNull ConstraintLayout containerFormSettings, @NonNull RelativeLayout optionContainer,
      @NonNull TextInputEditText questionInput, @NonNull ImageView addOptionImage,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView optionsList,
      @NonNull SwitchCompat compactViewSwitch, @NonNull SwitchCompat geoLocationSwitch,
      @NonNull TextView tvFormAnswers, @NonNull TextView tvFormSettings,
      @NonNull TextView tvQuestion) {
    this.rootView = rootView;
    this.optionContainer = optionContainer;
    this.edtFromQuestion = questionInput;
    this.proCreateForm = progressBar;
    this.optionsList = optionsList;
    this.compactViewSwitch = compactViewSwitch;
    this.geoLocationSwitch = geoLocationSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is not attached anywhere and the caller
    // must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent; parent, when given, only supplies layout parameters for that root.
    View root = inflater.inflate(R.layout.activity_create_form, parent, false);
    // Attaching is done by hand after inflation, so attachToParent set to true requires a non-null
    // parent or this addView call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateFormBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // The labelled block is left either by the return at its end or by a break. Code after the
    // block therefore runs only when a lookup failed, and id still holds that lookup's ID.
    missingId: {
      // The check order decides which ID is reported: if both edtFromQuestion and tvQuestion are
      // missing, the error names edtFromQuestion because it is checked first.
      id = R.id.containerFormAllQuestion;
      ConstraintLayout containerFormAllQuestion = rootView.findViewById(id);
      if (containerFormAllQuestion == null) {
        break missingId;
      }

      id = R.id.containerFormQuestion;
      ConstraintLayout containerFormQuestion = rootView.findViewById(id);
      if (containerFormQuestion == null) {
        break missingId;
      }

      id = R.id.containerFormSettings;
      ConstraintLayout containerFormSettings = rootView.findViewById(id);
      if (containerFormSettings == null) {
        break missingId;
      }

      id = R.id.createFormOptionContainer;
      RelativeLayout optionContainer = rootView.findViewById(id);
      if (optionContainer == null) {
        break missingId;
      }

      id = R.id.edtFromQuestion;
      TextInputEditText questionInput = rootView.findViewById(id);
      if (questionInput == null) {
        break missingId;
      }

      id = R.id.imgFormOptionAdd;
      ImageView addOptionImage = rootView.findViewById(id);
      if (addOptionImage == null) {
        break missingId;
      }

      id = R.id.proCreateForm;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvFormOptionsList;
      RecyclerView optionsList = rootView.findViewById(id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.switchCompactView;
      SwitchCompat compactViewSwitch = rootView.findViewById(id);
      if (compactViewSwitch == null) {
        break missingId;
      }

      id = R.id.switchGeoLocation;
      SwitchCompat geoLocationSwitch = rootView.findViewById(id);
      if (geoLocationSwitch == null) {
        break missingId;
      }

      id = R.id.tvFormAnswers;
      TextView tvFormAnswers = rootView.findViewById(id);
      if (tvFormAnswers == null) {
        break missingId;
      }

      id = R.id.tvFormSettings;
      TextView tvFormSettings = rootView.findViewById(id);
      if (tvFormSettings == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      TextView tvQuestion = rootView.findViewById(id);
      if (tvQuestion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout. The arguments
      // must follow the constructor's parameter order, since several share a type and a swap would
      // still compile.
      return new ActivityCreateFormBinding((ConstraintLayout) rootView, containerFormAllQuestion,
          containerFormQuestion, containerFormSettings, optionContainer, questionInput,
          addOptionImage, progressBar, optionsList, compactViewSwitch, geoLocationSwitch,
          tvFormAnswers, tvFormSettings, tvQuestion);
    }
    // getResourceName expands the numeric ID into package:type/entry form; for example, a missing
    // geo-location switch is reported with a name ending in id/switchGeoLocation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
