/*
 * Binds the add-note layout. inflate builds R.layout.activity_add_note, adds it to a parent on
 * request and passes the root to bind, which finds the save button, the note text field and its
 * wrapping input layout by id. The binding keeps the root, btnSave and edtNoteDesc; the wrapper is
 * only checked for presence, so a layout without it still fails to bind.
 */
package com.beltara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;

public final class ActivityAddNoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TextInputEditText edtNoteDesc;

  /**
   * Private; bind is the only caller, and only after all three lookups succeed.
   */
  private ActivityAddNoteBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnSave,
      @NonNull TextInputEditText edtNoteDesc, @NonNull TextInputLayout tilNoteDesc) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.edtNoteDesc = edtNoteDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned as-is and added manually, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_add_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddNoteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookup order is btnSave, edtNoteDesc, tilNoteDesc; if the first two are found but
    // tilNoteDesc is not, id holds R.id.tilNoteDesc when the exception is built.
    missingId: {
      id = R.id.btnSave;
      Button btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.edtNoteDesc;
      TextInputEditText edtNoteDesc = rootView.findViewById(id);
      if (edtNoteDesc == null) {
        break missingId;
      }

      id = R.id.tilNoteDesc;
      TextInputLayout tilNoteDesc = rootView.findViewById(id);
      if (tilNoteDesc == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, so bind also fails, with ClassCastException, on a root
      // of another type.
      return new ActivityAddNoteBinding((ConstraintLayout) rootView, btnSave, edtNoteDesc,
          tilNoteDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
