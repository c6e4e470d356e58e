/*
 * Binds the add-customer screen's layout to typed view references. inflate builds
 * R.layout.activity_add_customer, adds it to a parent only when asked, and hands the root to bind.
 * bind looks up each required view by id and either returns a binding holding them or throws. The
 * binding exposes the root through getRoot, plus public final fields for the button, images, text
 * fields, spinner and two input layouts. bind can also be called directly on a root inflated
 * elsewhere, provided that root is a ConstraintLayout containing every id it checks.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityAddCustomerBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; typed as ConstraintLayout because bind casts
   * the view it receives to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnCreate;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final CircleImageView customerImage;

  @NonNull
  public final ImageView dropIcon;

  @NonNull
  public final TextInputEditText edtAddress;

  @NonNull
  public final TextInputEditText edtCountry;

  @NonNull
  public final TextInputEditText edtDistrict;

  @NonNull
  public final TextInputEditText edtEmail;

  @NonNull
  public final TextInputEditText edtEntityName;

  @NonNull
  public final TextInputEditText edtExtraInfo;

  @NonNull
  public final TextInputEditText edtGst;

  @NonNull
  public final TextInputEditText edtName;

  /**
   * Declared as a plain EditText rather than a TextInputEditText; in bind, the view around it,
   * tilPNumber, is looked up as a RelativeLayout rather than a TextInputLayout.
   */
  @NonNull
  public final EditText edtPNumber;

  @NonNull
  public final TextInputEditText edtPinCode;

  @NonNull
  public final TextInputEditText edtState;

  @NonNull
  public final ImageView flagImg;

  @NonNull
  public final CircleImageView imgUploadCustomerImage;

  @NonNull
  public final Spinner spnEntityType;

  /**
   * Only two of the TextInputLayout wrappers, this one and tilGst, are kept as fields; the other
   * wrappers checked in bind are reached only through the view tree under getRoot.
   */
  @NonNull
  public final TextInputLayout tilExtraInfo;

  @NonNull
  public final TextInputLayout tilGst;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded; it stores the
   * root and the views kept as fields, and receives the remaining layouts only as arguments.
   */
  private ActivityAddCustomerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnCreate, @NonNull TextView countryText,
      @NonNull CircleImageView customerImage, @NonNull ImageView dropIcon,
      @NonNull TextInputEditText edtAddress, @NonNull TextInputEditText edtCountry,
      @NonNull TextInputEditText edtDistrict, @NonNull TextInputEditText edtEmail,
      @NonNull TextInputEditText edtEntityName, @NonNull TextInputEditText edtExtraInfo,
      @NonNull TextInputEditText edtGst, @NonNull TextInputEditText edtName,
      @NonNull EditText edtPNumber, @NonNull TextInputEditText edtPinCode,
      @NonNull TextInputEditText edtState, @NonNull ImageView flagImg,
      @NonNull CircleImageView imgUploadCustomerImage, @NonNull Spinner spnEntityType,
      @NonNull TextInputLayout tilAddress, @NonNull TextInputLayout tilCountry,
      @NonNull TextInputLayout tilDistrict, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilEntityName, @NonNull TextInputLayout tilExtraInfo,
      @NonNull TextInputLayout tilGst, @NonNull TextInputLayout tilName,
      @NonNull RelativeLayout tilPNumber, @NonNull TextInputLayout tilPinCode,
      @NonNull TextInputLayout tilState) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.countryText = countryText;
    this.customerImage = customerImage;
    this.dropIcon = dropIcon;
    this.edtAddress = edtAddress;
    this.edtCountry = edtCountry;
    this.edtDistrict = edtDistrict;
    this.edtEmail = edtEmail;
    this.edtEntityName = edtEntityName;
    this.edtExtraInfo = edtExtraInfo;
    this.edtGst = edtGst;
    this.edtName = edtName;
    this.edtPNumber = edtPNumber;
    this.edtPinCode = edtPinCode;
    this.edtState = edtState;
    this.flagImg = flagImg;
    this.imgUploadCustomerImage = imgUploadCustomerImage;
    this.spnEntityType = spnEntityType;
    this.tilExtraInfo = tilExtraInfo;
    this.tilGst = tilGst;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root is not attached anywhere and gets no layout
   * parameters from a container.
   */
  @NonNull
  public static ActivityAddCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here and the view is added afterwards, so the result is the
    // layout root rather than the parent that inflate with true would return, and bind always
    // receives that root. A given parent still supplies layout parameters for the root.
    // attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_add_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in a fixed order and stops at the first one findViewById cannot find; findViewById
   * searches rootView and its descendants. Every id is required, including views not stored as
   * fields. For example, if btnCreate and countryText are found but customerImage is not, the
   * block exits with id equal to R.id.customerImage, and that name goes into the exception.
   */
  @NonNull
  public static ActivityAddCustomerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnCreate;
      AppCompatButton btnCreate = rootView.findViewById(id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.countryText;
      TextView countryText = rootView.findViewById(id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.customerImage;
      CircleImageView customerImage = rootView.findViewById(id);
      if (customerImage == null) {
        break missingId;
      }

      // The layout id is snake case (drop_icon) while the field is camel case; the id, not the
      // field name, is what must match the XML.
      id = R.id.drop_icon;
      ImageView dropIcon = rootView.findViewById(id);
      if (dropIcon == null) {
        break missingId;
      }

      id = R.id.edtAddress;
      TextInputEditText edtAddress = rootView.findViewById(id);
      if (edtAddress == null) {
        break missingId;
      }

      id = R.id.edtCountry;
      TextInputEditText edtCountry = rootView.findViewById(id);
      if (edtCountry == null) {
        break missingId;
      }

      id = R.id.edtDistrict;
      TextInputEditText edtDistrict = rootView.findViewById(id);
      if (edtDistrict == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      TextInputEditText edtEmail = rootView.findViewById(id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtEntityName;
      TextInputEditText edtEntityName = rootView.findViewById(id);
      if (edtEntityName == null) {
        break missingId;
      }

      id = R.id.edtExtraInfo;
      TextInputEditText edtExtraInfo = rootView.findViewById(id);
      if (edtExtraInfo == null) {
        break missingId;
      }

      id = R.id.edtGst;
      TextInputEditText edtGst = rootView.findViewById(id);
      if (edtGst == null) {
        break missingId;
      }

      id = R.id.edtName;
      TextInputEditText edtName = rootView.findViewById(id);
      if (edtName == null) {
        break missingId;
      }

      id = R.id.edtPNumber;
      EditText edtPNumber = rootView.findViewById(id);
      if (edtPNumber == null) {
        break missingId;
      }

      id = R.id.edtPinCode;
      TextInputEditText edtPinCode = rootView.findViewById(id);
      if (edtPinCode == null) {
        break missingId;
      }

      id = R.id.edtState;
      TextInputEditText edtState = rootView.findViewById(id);
      if (edtState == null) {
        break missingId;
      }

      // As with drop_icon, the id flag_img differs in form from the field flagImg it fills.
      id = R.id.flag_img;
      ImageView flagImg = rootView.findViewById(id);
      if (flagImg == null) {
        break missingId;
      }

      id = R.id.imgUploadCustomerImage;
      CircleImageView imgUploadCustomerImage = rootView.findViewById(id);
      if (imgUploadCustomerImage == null) {
        break missingId;
      }

      id = R.id.spnEntityType;
      Spinner spnEntityType = rootView.findViewById(id);
      if (spnEntityType == null) {
        break missingId;
      }

      id = R.id.tilAddress;
      TextInputLayout tilAddress = rootView.findViewById(id);
      if (tilAddress == null) {
        break missingId;
      }

      id = R.id.tilCountry;
      TextInputLayout tilCountry = rootView.findViewById(id);
      if (tilCountry == null) {
        break missingId;
      }

      id = R.id.tilDistrict;
      TextInputLayout tilDistrict = rootView.findViewById(id);
      if (tilDistrict == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = rootView.findViewById(id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilEntityName;
      TextInputLayout tilEntityName = rootView.findViewById(id);
      if (tilEntityName == null) {
        break missingId;
      }

      id = R.id.tilExtraInfo;
      TextInputLayout tilExtraInfo = rootView.findViewById(id);
      if (tilExtraInfo == null) {
        break missingId;
      }

      id = R.id.tilGst;
      TextInputLayout tilGst = rootView.findViewById(id);
      if (tilGst == null) {
        break missingId;
      }

      id = R.id.tilName;
      TextInputLayout tilName = rootView.findViewById(id);
      if (tilName == null) {
        break missingId;
      }

      // Looked up as a RelativeLayout; if the element with this id is another view type, the
      // assignment from the generic findViewById fails with ClassCastException rather than a
      // missing-view error.
      id = R.id.tilPNumber;
      RelativeLayout tilPNumber = rootView.findViewById(id);
      if (tilPNumber == null) {
        break missingId;
      }

      id = R.id.tilPinCode;
      TextInputLayout tilPinCode = rootView.findViewById(id);
      if (tilPinCode == null) {
        break missingId;
      }

      id = R.id.tilState;
      TextInputLayout tilState = rootView.findViewById(id);
      if (tilState == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast requires rootView itself to be a
      // ConstraintLayout, otherwise ClassCastException is thrown instead of the missing-view
      // error.
      return new ActivityAddCustomerBinding((ConstraintLayout) rootView, btnCreate, countryText,
          customerImage, dropIcon, edtAddress, edtCountry, edtDistrict, edtEmail, edtEntityName,
          edtExtraInfo, edtGst, edtName, edtPNumber, edtPinCode, edtState, flagImg,
          imgUploadCustomerImage, spnEntityType, tilAddress, tilCountry, tilDistrict, tilEmail,
          tilEntityName, tilExtraInfo, tilGst, tilName, tilPNumber, tilPinCode, tilState);
    }
    // getResourceName gives a "package:type/entry" name, e.g. com.beltara:id/btnCreate, so the
    // message names the id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull contract: callers get either a fully
    // populated binding or this failure naming the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
