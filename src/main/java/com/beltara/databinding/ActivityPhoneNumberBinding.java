/*
 * Binds the phone number entry layout to typed fields. inflate builds the tree from
 * R.layout.activity_phone_number and passes the root to bind. bind checks each required child id
 * in order and throws with the resource name of the first absent one; otherwise it calls the
 * private constructor. A returned binding therefore holds non-null, final references, and getRoot
 * gives the RelativeLayout root for the caller to display.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivityPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final ImageView dropIcon;

  @NonNull
  public final ImageView flagImg;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView header1;

  @NonNull
  public final Button logButton;

  @NonNull
  public final EditText phoneNumber;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvTerms;

  /**
   * Reached only from bind, with arguments in the order of this parameter list. Several share a
   * type, so header, header0 and header1 must stay in matching positions at the call site.
   */
  private ActivityPhoneNumberBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView countryText, @NonNull ImageView dropIcon, @NonNull ImageView flagImg,
      @NonNull TextView header, @NonNull TextView header0, @NonNull TextView header1,
      @NonNull ImageView ivIcon, @NonNull Button logButton, @NonNull EditText phoneNumber,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout relative, @NonNull ScrollView scroll,
      @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.countryText = countryText;
    this.dropIcon = dropIcon;
    this.flagImg = flagImg;
    this.header = header;
    this.header1 = header1;
    this.logButton = logButton;
    this.phoneNumber = phoneNumber;
    this.progressBar = progressBar;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and so no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params here; the addView below does the attaching, which requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneNumberBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any null lookup breaks to the throw with id still naming it, and the lookups after it are
    // skipped.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.countryText;
      TextView countryText = rootView.findViewById(id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.drop_icon;
      ImageView dropIcon = rootView.findViewById(id);
      if (dropIcon == null) {
        break missingId;
      }

      id = R.id.flag_img;
      ImageView flagImg = rootView.findViewById(id);
      if (flagImg == null) {
        break missingId;
      }

      // header, header0 and header1 are three separate ids, and each must resolve on its own for
      // bind to succeed.
      id = R.id.header;
      TextView header = rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header0;
      TextView header0 = rootView.findViewById(id);
      if (header0 == null) {
        break missingId;
      }

      id = R.id.header1;
      TextView header1 = rootView.findViewById(id);
      if (header1 == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.logButton;
      Button logButton = rootView.findViewById(id);
      if (logButton == null) {
        break missingId;
      }

      // Renaming phone_number in the layout makes this lookup return null, so bind throws here.
      id = R.id.phone_number;
      EditText phoneNumber = rootView.findViewById(id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.relative;
      RelativeLayout relative = rootView.findViewById(id);
      if (relative == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = rootView.findViewById(id);
      if (tvTerms == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ActivityPhoneNumberBinding((RelativeLayout) rootView, arrow, countryText,
          dropIcon, flagImg, header, header0, header1, ivIcon, logButton, phoneNumber, progressBar,
          relative, scroll, tvTerms);
    }
    // Example: if only tv_terms is absent, every earlier lookup passes, id is R.id.tv_terms, and
    // the message ends with package:id/tv_terms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
