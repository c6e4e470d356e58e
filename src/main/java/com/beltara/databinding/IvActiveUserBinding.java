/*
 * Wraps the iv_active_user layout as a ViewBinding exposing a first-letter text view, a circular
 * avatar image, and designation and name text views. inflate creates the tree detached and passes
 * it to bind, which resolves the four children by id before calling the private constructor.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class IvActiveUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView firstAlphabet;

  @NonNull
  public final CircleImageView imgActiveUser;

  @NonNull
  public final TextView tvUserDesignation;

  @NonNull
  public final TextView tvUserName;

  /**
   * Parameter names differ from the public field names; each argument goes to the field in the
   * same position, e.g. avatarImage becomes imgActiveUser and nameText becomes tvUserName.
   */
  private IvActiveUserBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView firstAlphabetText, @NonNull CircleImageView avatarImage,
      @NonNull TextView designationText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.firstAlphabet = firstAlphabetText;
    this.imgActiveUser = avatarImage;
    this.tvUserDesignation = designationText;
    this.tvUserName = nameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvActiveUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the inflated item rather than the parent;
    // attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.iv_active_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvActiveUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in declaration order and stop at the first null, so with firstAlphabet present
    // but img_active_user absent, the thrown message names img_active_user and the two text views
    // are never searched.
    missingId: {
      id = R.id.firstAlphabet;
      TextView firstAlphabetText = rootView.findViewById(id);
      if (firstAlphabetText == null) {
        break missingId;
      }

      id = R.id.img_active_user;
      CircleImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.tv_user_designation;
      TextView designationText = rootView.findViewById(id);
      if (designationText == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      return new IvActiveUserBinding((RelativeLayout) rootView, firstAlphabetText, avatarImage,
          designationText, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
