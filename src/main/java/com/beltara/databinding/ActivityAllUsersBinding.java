/*
 * Binds the all-users layout. inflate builds R.layout.activity_all_users, adds it to a parent only
 * on request and hands the root to bind. bind resolves two image views, a progress bar, a
 * RecyclerView and an AppCompat SearchView. All five are kept as public fields alongside the
 * ConstraintLayout root, and bind throws if any of them is absent.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivityAllUsersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgNoData;

  @NonNull
  public final ImageView noInternet;

  @NonNull
  public final ProgressBar proAllUser;

  @NonNull
  public final RecyclerView rvAllUsers;

  @NonNull
  public final SearchView searchActiveUser;

  private ActivityAllUsersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgNoData, @NonNull ImageView noInternet, @NonNull ProgressBar proAllUser,
      @NonNull RecyclerView rvAllUsers, @NonNull SearchView searchActiveUser) {
    this.rootView = rootView;
    this.imgNoData = imgNoData;
    this.noInternet = noInternet;
    this.proAllUser = proAllUser;
    this.rvAllUsers = rvAllUsers;
    this.searchActiveUser = searchActiveUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllUsersBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is not attached and receives no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root; because addView
    // is called manually, attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_all_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the five ids in order and exits at the first missing one; for example, if imgNoData
   * is found but no_internet is not, id holds R.id.no_internet when the exception is built.
   */
  @NonNull
  public static ActivityAllUsersBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.imgNoData;
      ImageView imgNoData = rootView.findViewById(id);
      if (imgNoData == null) {
        break missingId;
      }

      id = R.id.no_internet;
      ImageView noInternet = rootView.findViewById(id);
      if (noInternet == null) {
        break missingId;
      }

      id = R.id.proAllUser;
      ProgressBar proAllUser = rootView.findViewById(id);
      if (proAllUser == null) {
        break missingId;
      }

      id = R.id.rv_all_users;
      RecyclerView rvAllUsers = rootView.findViewById(id);
      if (rvAllUsers == null) {
        break missingId;
      }

      // The field type is androidx.appcompat.widget.SearchView; a framework
      // android.widget.SearchView under this id would fail the assignment with ClassCastException.
      id = R.id.searchActiveUser;
      SearchView searchActiveUser = rootView.findViewById(id);
      if (searchActiveUser == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout itself, not merely to
      // contain one.
      return new ActivityAllUsersBinding((ConstraintLayout) rootView, imgNoData, noInternet,
          proAllUser, rvAllUsers, searchActiveUser);
    }
    // getResourceName turns the numeric id into its resource name, so the message shows the id
    // used in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
