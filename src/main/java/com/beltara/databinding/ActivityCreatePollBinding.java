/*
 * Binds the views of the activity_create_poll layout for typed access. The inflate overloads
 * inflate the layout unattached, optionally add it to a parent, and hand the root to bind. bind
 * checks sixteen IDs in a fixed order and throws a NullPointerException naming the first one
 * absent; otherwise it builds the binding. Only the root and eight of the found views are kept as
 * fields, while the others must still exist for bind to succeed. The root must be a
 * ConstraintLayout, since bind casts it twice.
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
 * Created only through bind, which calls the private constructor after every required lookup has
 * succeeded.
 */
public final class ActivityCreatePollBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Named after their layout IDs (edtQuestion from edt_question), except the two switches.
   */
  @NonNull
  public final RelativeLayout createOptionContainer;

  @NonNull
  public final TextInputEditText edtQuestion;

  /**
   * Looked up under R.id.edtValidTill.
   */
  @NonNull
  public final TextInputEditText edtValidTill;

  @NonNull
  public final ProgressBar proCreatePoll;

  @NonNull
  public final RecyclerView rvOptionsList;

  /**
   * Looked up under R.id.switchAnonymous.
   */
  @NonNull
  public final SwitchCompat anonymousSwitch;

  /**
   * Looked up under R.id.switchAutoPublish.
   */
  @NonNull
  public final SwitchCompat autoPublishSwitch;

  /**
   * Looked up under R.id.tvRemainingCount; of the five text views bind checks, this is the only
   * one kept.
   */
  @NonNull
  public final TextView tvRemainingCount;

  /**
   * Takes eighteen arguments and keeps nine. rootLayout receives the same object as rootView, and
   * the three numbered constraint layouts, the add image and four text views are dropped after
   * bind has verified them.
   */
  private ActivityCreatePollBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout2, @NonNull ConstraintLayout constraintLayout3,
      @NonNull ConstraintLayout constraintLayout4, @NonNull RelativeLayout optionContainer,
      @NonNull TextInputEditText questionInput, @NonNull TextInputEditText validTillInput,
      @NonNull ImageView addOptionImage, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView optionsList, @NonNull SwitchCompat anonymousSwitch,
      @NonNull SwitchCompat autoPublishSwitch, @NonNull TextView textView14,
      @NonNull TextView textView18, @NonNull TextView answerOptionsText,
      @NonNull TextView remainingCountText, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView tvSettings) {
    this.rootView = rootView;
    this.createOptionContainer = optionContainer;
    this.edtQuestion = questionInput;
    this.edtValidTill = validTillInput;
    this.proCreatePoll = progressBar;
    this.rvOptionsList = optionsList;
    this.anonymousSwitch = anonymousSwitch;
    this.autoPublishSwitch = autoPublishSwitch;
    this.tvRemainingCount = remainingCountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreatePollBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to place getRoot() in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreatePollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout's root is returned instead of parent; a non-null
    // parent only provides layout parameters.
    View root = inflater.inflate(R.layout.activity_create_poll, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreatePollBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Reaching the code after this block means a break fired, with id left at the lookup that
    // returned null.
    missingId: {
      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = rootView.findViewById(id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.constraintLayout3;
      ConstraintLayout constraintLayout3 = rootView.findViewById(id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = R.id.constraintLayout4;
      ConstraintLayout constraintLayout4 = rootView.findViewById(id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      id = R.id.createOptionContainer;
      RelativeLayout optionContainer = rootView.findViewById(id);
      if (optionContainer == null) {
        break missingId;
      }

      // One of two snake_case IDs in this method, with tv_answer_options; the view found here ends
      // up in the edtQuestion field.
      id = R.id.edt_question;
      TextInputEditText questionInput = rootView.findViewById(id);
      if (questionInput == null) {
        break missingId;
      }

      id = R.id.edtValidTill;
      TextInputEditText validTillInput = rootView.findViewById(id);
      if (validTillInput == null) {
        break missingId;
      }

      id = R.id.imgOptionAdd;
      ImageView addOptionImage = rootView.findViewById(id);
      if (addOptionImage == null) {
        break missingId;
      }

      id = R.id.proCreatePoll;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvOptionsList;
      RecyclerView optionsList = rootView.findViewById(id);
      if (optionsList == null) {
        break missingId;
      }

      id = R.id.switchAnonymous;
      SwitchCompat anonymousSwitch = rootView.findViewById(id);
      if (anonymousSwitch == null) {
        break missingId;
      }

      id = R.id.switchAutoPublish;
      SwitchCompat autoPublishSwitch = rootView.findViewById(id);
      if (autoPublishSwitch == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = rootView.findViewById(id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView18;
      TextView textView18 = rootView.findViewById(id);
      if (textView18 == null) {
        break missingId;
      }

      id = R.id.tv_answer_options;
      TextView answerOptionsText = rootView.findViewById(id);
      if (answerOptionsText == null) {
        break missingId;
      }

      id = R.id.tvRemainingCount;
      TextView remainingCountText = rootView.findViewById(id);
      if (remainingCountText == null) {
        break missingId;
      }

      // This is not a lookup but the root itself. It is cast before tvSettings is checked, so a
      // root that is not a ConstraintLayout fails here with ClassCastException even if tvSettings
      // is also missing.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.tvSettings;
      TextView tvSettings = rootView.findViewById(id);
      if (tvSettings == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter. Arguments must keep the constructor's
      // order, because many share a type and a swap would compile without complaint.
      return new ActivityCreatePollBinding((ConstraintLayout) rootView, constraintLayout2,
          constraintLayout3, constraintLayout4, optionContainer, questionInput, validTillInput,
          addOptionImage, progressBar, optionsList, anonymousSwitch, autoPublishSwitch, textView14,
          textView18, answerOptionsText, remainingCountText, rootLayout, tvSettings);
    }
    // getResourceName turns the int ID back into package:type/entry form, so the message names the
    // missing view; for example, it ends in id/tvSettings when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
