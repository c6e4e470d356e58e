/*
 * Binds the activity_group_user_list layout. inflate creates the view tree without attaching it,
 * adds it to parent when asked, then passes it to bind. bind looks up four required children in
 * order: the list, the no-data image, the progress bar and the search view. It stops at the first
 * one that is missing and throws a NullPointerException naming that view's resource ID.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.beltara.R;

public final class ActivityGroupUserListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView groupUserList;

  @NonNull
  public final AppCompatImageView noDataImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SearchView groupUserSearch;

  /**
   * Reached only from bind, after all four lookups have returned a view.
   */
  private ActivityGroupUserListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView groupUserList, @NonNull AppCompatImageView noDataImage,
      @NonNull ProgressBar progressBar, @NonNull SearchView groupUserSearch) {
    this.rootView = rootView;
    this.groupUserList = groupUserList;
    this.noDataImage = noDataImage;
    this.progressBar = progressBar;
    this.groupUserSearch = groupUserSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupUserListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_group_user_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupUserListBinding bind(@NonNull View rootView) {
    int id;
    // When a lookup fails, break leaves id holding the failed ID, and the code after the block
    // turns it into the error message.
    missingId: {
      id = R.id.groupListRecyclerView;
      RecyclerView groupUserList = (RecyclerView) rootView.findViewById(id);
      if (groupUserList == null) {
        break missingId;
      }

      id = R.id.imgNoData;
      AppCompatImageView noDataImage = (AppCompatImageView) rootView.findViewById(id);
      if (noDataImage == null) {
        break missingId;
      }

      id = R.id.progressGroup;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchGroupUser;
      SearchView groupUserSearch = (SearchView) rootView.findViewById(id);
      if (groupUserSearch == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityGroupUserListBinding((ConstraintLayout) rootView, groupUserList,
          noDataImage, progressBar, groupUserSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
