/*
 * Gives typed access to the children of the note list layout. Both inflate overloads build the
 * tree from R.layout.activity_note_list and pass its root to bind. bind looks up each required
 * child by id in a fixed order, then either builds an instance or throws naming the first absent
 * id. The constructor is private, so every instance has passed that full lookup and its public
 * fields are never null.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beltara.R;

public final class ActivityNoteListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddNote;

  @NonNull
  public final ImageView ivNoData;

  @NonNull
  public final ProgressBar pBNotes;

  @NonNull
  public final RecyclerView rvNoteList;

  @NonNull
  public final TextView tvNoData;

  /**
   * Private so that instances come only from bind, after every lookup has succeeded.
   */
  private ActivityNoteListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddNote, @NonNull ImageView ivNoData,
      @NonNull ProgressBar pBNotes, @NonNull RecyclerView rvNoteList, @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.fabAddNote = fabAddNote;
    this.ivNoData = ivNoData;
    this.pBNotes = pBNotes;
    this.rvNoteList = rvNoteList;
    this.tvNoData = tvNoData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoteListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is returned detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params for that parent
    // without attaching it. Attaching is done explicitly below, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_note_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoteListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still set to that lookup's id and skips the
    // rest, so only the first absent view in this order is reported.
    missingId: {
      id = R.id.fabAddNote;
      FloatingActionButton fabAddNote = rootView.findViewById(id);
      if (fabAddNote == null) {
        break missingId;
      }

      id = R.id.ivNoData;
      ImageView ivNoData = rootView.findViewById(id);
      if (ivNoData == null) {
        break missingId;
      }

      id = R.id.pBNotes;
      ProgressBar pBNotes = rootView.findViewById(id);
      if (pBNotes == null) {
        break missingId;
      }

      id = R.id.rvNoteList;
      RecyclerView rvNoteList = rootView.findViewById(id);
      if (rvNoteList == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      TextView tvNoData = rootView.findViewById(id);
      if (tvNoData == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new ActivityNoteListBinding((ConstraintLayout) rootView, fabAddNote, ivNoData,
          pBNotes, rvNoteList, tvNoData);
    }
    // Example: if fabAddNote is found but ivNoData is absent, id is left at R.id.ivNoData, and the
    // message ends with that id's full resource name in package:id/ivNoData form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
