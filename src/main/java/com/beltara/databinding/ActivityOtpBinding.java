/*
 * Binds the OTP entry layout to typed fields. Both inflate overloads build the tree from
 * R.layout.activity_otp and hand its root to bind. bind looks up its child ids one by one and
 * stops at the first absent view, throwing with that view's resource name. Only when every lookup
 * succeeds does bind call the private constructor, so a returned binding's public fields are all
 * non-null and fixed for its lifetime, and getRoot hands back the RelativeLayout root.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;

public final class ActivityOtpBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot; bind passes in the same object it was given,
   * cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView enterOtp;

  @NonNull
  public final TextView enterOtp1;

  @NonNull
  public final TextView enterOtp2;

  @NonNull
  public final TextView enterOtp4;

  @NonNull
  public final LinearLayout llResend;

  @NonNull
  public final TextView msg;

  @NonNull
  public final TextView oButton;

  /**
   * otp1 to otp6 are six independent EditText references, each found by its own id in bind;
   * nothing in this class links them to one another.
   */
  @NonNull
  public final EditText otp1;

  @NonNull
  public final EditText otp2;

  @NonNull
  public final EditText otp3;

  @NonNull
  public final EditText otp4;

  @NonNull
  public final EditText otp5;

  @NonNull
  public final EditText otp6;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlTimer;

  @NonNull
  public final Button submit;

  @NonNull
  public final TextView tvCallOtp;

  @NonNull
  public final TextView tvResendInfo;

  @NonNull
  public final TextView tvTimer;

  /**
   * Only bind calls this, passing views it has already checked for null in the positional order of
   * this parameter list. Many arguments share a type, so the order there must match this list
   * exactly or fields would receive the wrong widgets.
   */
  private ActivityOtpBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout activity,
      @NonNull ImageView arrow, @NonNull LinearLayout edit, @NonNull TextView enterOtp,
      @NonNull TextView enterOtp1, @NonNull TextView enterOtp2, @NonNull TextView enterOtp4,
      @NonNull LinearLayout llResend, @NonNull TextView msg, @NonNull TextView oButton,
      @NonNull EditText otp1, @NonNull EditText otp2, @NonNull EditText otp3,
      @NonNull EditText otp4, @NonNull EditText otp5, @NonNull EditText otp6,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout rlTimer, @NonNull ScrollView scroll,
      @NonNull Button submit, @NonNull TextView tvCallOtp, @NonNull TextView tvResendInfo,
      @NonNull TextView tvTimer, @NonNull TextInputLayout wrngotp,
      @NonNull TextInputLayout wrngotp1, @NonNull TextInputLayout wrngotp2,
      @NonNull TextInputLayout wrngotp3, @NonNull TextInputLayout wrngotp4,
      @NonNull TextInputLayout wrngotp5) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.enterOtp = enterOtp;
    this.enterOtp1 = enterOtp1;
    this.enterOtp2 = enterOtp2;
    this.enterOtp4 = enterOtp4;
    this.llResend = llResend;
    this.msg = msg;
    this.oButton = oButton;
    this.otp1 = otp1;
    this.otp2 = otp2;
    this.otp3 = otp3;
    this.otp4 = otp4;
    this.otp5 = otp5;
    this.otp6 = otp6;
    this.progressBar = progressBar;
    this.rlTimer = rlTimer;
    this.submit = submit;
    this.tvCallOtp = tvCallOtp;
    this.tvResendInfo = tvResendInfo;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent: the root comes back detached, with no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, and attaching is left to the
    // addView below. That means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_otp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup jumps past the return to the throw, with id left at the
    // failing lookup's id and all later lookups skipped.
    missingId: {
      // Lookup order decides what gets reported; activity_otp is checked first, and when several
      // views are absent the earliest in this sequence is the one named.
      id = R.id.activity_otp;
      RelativeLayout activity = rootView.findViewById(id);
      if (activity == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.edit;
      LinearLayout edit = rootView.findViewById(id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.enter_otp;
      TextView enterOtp = rootView.findViewById(id);
      if (enterOtp == null) {
        break missingId;
      }

      id = R.id.enter_otp1;
      TextView enterOtp1 = rootView.findViewById(id);
      if (enterOtp1 == null) {
        break missingId;
      }

      id = R.id.enter_otp2;
      TextView enterOtp2 = rootView.findViewById(id);
      if (enterOtp2 == null) {
        break missingId;
      }

      id = R.id.enter_otp4;
      TextView enterOtp4 = rootView.findViewById(id);
      if (enterOtp4 == null) {
        break missingId;
      }

      id = R.id.ll_resend;
      LinearLayout llResend = rootView.findViewById(id);
      if (llResend == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView msg = rootView.findViewById(id);
      if (msg == null) {
        break missingId;
      }

      id = R.id.oButton;
      TextView oButton = rootView.findViewById(id);
      if (oButton == null) {
        break missingId;
      }

      // Example: if otp3 and otp5 are both absent, the block is left at otp3 with id equal to
      // R.id.otp3, and otp5 is never looked up.
      id = R.id.otp1;
      EditText otp1 = rootView.findViewById(id);
      if (otp1 == null) {
        break missingId;
      }

      id = R.id.otp2;
      EditText otp2 = rootView.findViewById(id);
      if (otp2 == null) {
        break missingId;
      }

      id = R.id.otp3;
      EditText otp3 = rootView.findViewById(id);
      if (otp3 == null) {
        break missingId;
      }

      id = R.id.otp4;
      EditText otp4 = rootView.findViewById(id);
      if (otp4 == null) {
        break missingId;
      }

      id = R.id.otp5;
      EditText otp5 = rootView.findViewById(id);
      if (otp5 == null) {
        break missingId;
      }

      id = R.id.otp6;
      EditText otp6 = rootView.findViewById(id);
      if (otp6 == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rl_timer;
      RelativeLayout rlTimer = rootView.findViewById(id);
      if (rlTimer == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = rootView.findViewById(id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.tv_call_otp;
      TextView tvCallOtp = rootView.findViewById(id);
      if (tvCallOtp == null) {
        break missingId;
      }

      id = R.id.tv_resend_info;
      TextView tvResendInfo = rootView.findViewById(id);
      if (tvResendInfo == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = rootView.findViewById(id);
      if (tvTimer == null) {
        break missingId;
      }

      // The TextInputLayout lookups, like the plain widget ones, abort the bind when their view is
      // absent.
      id = R.id.wrngotp;
      TextInputLayout wrngotp = rootView.findViewById(id);
      if (wrngotp == null) {
        break missingId;
      }

      id = R.id.wrngotp1;
      TextInputLayout wrngotp1 = rootView.findViewById(id);
      if (wrngotp1 == null) {
        break missingId;
      }

      id = R.id.wrngotp2;
      TextInputLayout wrngotp2 = rootView.findViewById(id);
      if (wrngotp2 == null) {
        break missingId;
      }

      id = R.id.wrngotp3;
      TextInputLayout wrngotp3 = rootView.findViewById(id);
      if (wrngotp3 == null) {
        break missingId;
      }

      id = R.id.wrngotp4;
      TextInputLayout wrngotp4 = rootView.findViewById(id);
      if (wrngotp4 == null) {
        break missingId;
      }

      id = R.id.wrngotp5;
      TextInputLayout wrngotp5 = rootView.findViewById(id);
      if (wrngotp5 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a RelativeLayout.
      return new ActivityOtpBinding((RelativeLayout) rootView, activity, arrow, edit, enterOtp,
          enterOtp1, enterOtp2, enterOtp4, llResend, msg, oButton, otp1, otp2, otp3, otp4, otp5,
          otp6, progressBar, rlTimer, scroll, submit, tvCallOtp, tvResendInfo, tvTimer, wrngotp,
          wrngotp1, wrngotp2, wrngotp3, wrngotp4, wrngotp5);
    }
    // getResourceName turns the id into package:type/entry form, so the otp3 case above produces a
    // message ending in package:id/otp3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
