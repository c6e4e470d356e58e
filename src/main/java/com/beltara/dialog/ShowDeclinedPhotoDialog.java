/*
 * Tells the user that their profile photo is pending or was declined and offers two actions.
 * Status, message, an approved flag and the company id come from the fragment arguments, and the
 * status and flag choose the texts and which views are visible. The base image and the last
 * approved image are looked up from the company id and the stored user id, and each is shown only
 * if its file exists. Each button dismisses the dialog and then, by status and either the flag or
 * whether the approved file exists, finishes the host activity, opens the face recognition screen
 * or does nothing more.
 */
package com.beltara.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.beltara.Compressor.FileUtil;
import com.beltara.R;
import com.beltara.activities.ActivityFaceRecognition;
import com.beltara.utils.PrefsUtil;

import java.io.File;

public class ShowDeclinedPhotoDialog extends DialogFragment {
    /**
     * These public fields are overwritten from the arguments when a bundle is present, so values
     * set directly stay in effect only when no arguments were supplied.
     */
    public String status ;
    public String message ;
    public String lastImageApproved ;
    public String companyId ;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alert_builder = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);

        View view =  LayoutInflater.from(getActivity()).inflate(R.layout.decline_dialog, null);
        TextView tv_not_now = view.findViewById(R.id.tv_not_now);
        TextView tv_proceed = view.findViewById(R.id.tv_proceed);
        ImageView iv_approved_pic = view.findViewById(R.id.iv_approved_pic);
        TextView tv_pending_declined = view.findViewById(R.id.tv_pending_declined);
        ImageView iv_declined_pic = view.findViewById(R.id.iv_declined_pic);
        TextView tv_message = view.findViewById(R.id.tv_message);
        LinearLayout lay_approved = view.findViewById(R.id.lay_approved);

        Bundle arguments = getArguments();
        if (arguments != null) {
            status = arguments.getString("status");
            message = arguments.getString("message");
            // The flag is read under the key "strLastImageApproved" and is compared
            // case-insensitively with "yes" or "no" below.
            lastImageApproved = arguments.getString("strLastImageApproved");
            companyId = arguments.getString("companyId");
        }

       // Any exception in this block is printed and swallowed, and the dialog is still built. A
       // null lastImageApproved or status is treated like any other unmatched value.
       try {
           tv_message.setText(message);

           // There are four layouts: pending with or without an approved photo, and declined with
           // or without one; any other status keeps the layout defaults plus the message from the
           // arguments.
           if (status!= null && status.equalsIgnoreCase("pending")) {
               // Only "yes", ignoring case, counts as approved here; null or any other value takes
               // the else branch.
               if ("yes".equalsIgnoreCase(lastImageApproved)) {
                   lay_approved.setVisibility(View.VISIBLE);
                   tv_not_now.setVisibility(View.INVISIBLE);
                   tv_pending_declined.setText(getActivity().getString(R.string.pending));
                   tv_proceed.setText(getActivity().getString(R.string.text_continue));
                   tv_message.setText(getActivity().getString(R.string.profile_photo_pending_msg));
               } else {
                   tv_not_now.setVisibility(View.INVISIBLE);
                   lay_approved.setVisibility(View.GONE);
                   tv_pending_declined.setText(getActivity().getString(R.string.pending));
                   tv_proceed.setText(getActivity().getString(R.string.Ok));
                   tv_message.setText(getActivity().getString(R.string.profile_photo_attendance_issue));

               }
           } else if (status!= null && status.equalsIgnoreCase("declined")) {
               if ("yes".equalsIgnoreCase(lastImageApproved)) {
                   tv_not_now.setText(getActivity().getString(R.string.take_a_photo));
                   lay_approved.setVisibility(View.VISIBLE);
                   tv_proceed.setText(getActivity().getString(R.string.text_continue));
                   tv_message.setText(getActivity().getString(R.string.profile_photo_disapproved_by_admin));
               }else {
                   tv_pending_declined.setText(getActivity().getString(R.string.disapproved));
                   lay_approved.setVisibility(View.GONE);
                   tv_message.setText(getActivity().getString(R.string.profile_photo_disapproved_photo_identity));
                   tv_not_now.setText(getActivity().getString(R.string.Cancel));
                   tv_proceed.setText(getActivity().getString(R.string.take_a_photo));
               }
           }

           // Both files are keyed by the company id and the user id stored under "user_info"; the
           // base image goes into the declined view and the approved one into the approved view.
           File file = FileUtil.getBaseImageFile(companyId, PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id"));
           File file1 = FileUtil.getLastApprovedImageFile(companyId, PrefsUtil.fetchPrefString(getActivity(), "user_info", "user_id"));

           if (file.exists()) {
               Uri myUri = Uri.fromFile(file);
               iv_declined_pic.setImageURI(myUri);
           }
           if (file1.exists()) {
               Uri myUri = Uri.fromFile(file1);
               iv_approved_pic.setImageURI(myUri);
           }
           // Dismisses first, then chooses by status. Here the flag is checked for "no" rather
           // than "yes", so with status "declined" and a null flag the display shows the
           // no-approved-photo texts, but this tap takes the else branch and only dismisses.
           tv_proceed.setOnClickListener(v -> {
               dismiss();
               if ("pending".equalsIgnoreCase(status)) {
                   if ("no".equalsIgnoreCase(lastImageApproved)) {
                       getActivity().finish();
                   } else {

                       dismiss();
                   }
               }else if ("declined".equalsIgnoreCase(status)) {
                   if ("No".equalsIgnoreCase(lastImageApproved)) {
                       startActivity(new Intent(getActivity(), ActivityFaceRecognition.class));
                   } else {

                       dismiss();
                   }
               }else {
                  // Any status other than pending or declined, including null, opens face
                  // recognition.
                  startActivity(new Intent(getActivity(), ActivityFaceRecognition.class));

               }

           });

           // Unlike the proceed tap, this one decides by whether the approved photo file exists
           // rather than by the flag.
           tv_not_now.setOnClickListener(v -> {
               dismiss();
               if ("pending".equalsIgnoreCase(status)) {
                   // nothing more to do while pending
               } else if ("declined".equalsIgnoreCase(status)) {
                   // When declined, a missing approved file only closes the dialog, while an
                   // existing one opens face recognition.
                   if (!file1.exists()) {
                       dismiss();
                   } else {
                       startActivity(new Intent(getActivity(), ActivityFaceRecognition.class));
                   }
               } else {
                   // For any other status, including null, a missing approved file finishes the
                   // host activity, while an existing one only closes the dialog.
                   if (!file1.exists()) {
                       getActivity().finish();
                   } else {
                       dismiss();
                   }
               }

           });

       }catch (Exception e){
           e.printStackTrace();
       }
        // Runs even if the block above threw, so the dialog shows whatever state the views
        // reached.
        alert_builder.setView(view);
        return alert_builder.create();

    }
}
