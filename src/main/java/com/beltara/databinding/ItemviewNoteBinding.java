/*
 * Wraps the itemview_note layout as a ViewBinding. inflate builds the view tree detached,
 * optionally adds it to the parent, then hands it to bind, which finds the date and note text
 * views by id and passes them with the root to the private constructor.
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

public final class ItemviewNoteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView noteText;

  private ItemviewNoteBinding(@NonNull RelativeLayout rootView, @NonNull TextView dateText,
      @NonNull TextView noteText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.noteText = noteText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemviewNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards makes bind receive the layout's own root rather
    // than the parent; with attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.itemview_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemviewNoteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tvDate;
      TextView dateText = rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tvNote;
      TextView noteText = rootView.findViewById(id);
      if (noteText == null) {
        break missingId;
      }

      return new ItemviewNoteBinding((RelativeLayout) rootView, dateText, noteText);
    }
    // getResourceName turns the numeric id into a readable resource name, so the message names the
    // view that was missing, such as tvNote.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
