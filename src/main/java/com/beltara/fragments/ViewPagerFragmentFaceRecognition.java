/*
 * Shows one page of an image-only slider whose pictures depend on a flow type. newInstance stores
 * the page index and the flow in the arguments, onCreate reads both back, and onCreateView picks
 * the image from the two.
 */
package com.beltara.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.beltara.R;

public class ViewPagerFragmentFaceRecognition extends Fragment {

    /**
     * Starts empty, so the default picture set applies when no flow is supplied.
     */
    private String flowType = "";

    public static ViewPagerFragmentFaceRecognition newInstance(int num, String flow) {
        ViewPagerFragmentFaceRecognition f = new ViewPagerFragmentFaceRecognition();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("first", num);
        // The flow type is kept in the arguments so each page keeps its own value, also after the
        // process is recreated.
        args.putString("flow", flow);
        f.setArguments(args);

        return f;
    }
    private int position;

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        position = arguments.getInt("first", 0);
        // Bundle.getString with a default also returns "" when a null flow was stored, so the
        // equalsIgnoreCase call below never runs on null.
        flowType = arguments.getString("flow", "");
    }

    /**
     * Shows the image for this page's position and flow type.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_view_pager_face_recgnition, container, false);

        ImageView viewPagerImage = view.findViewById(R.id.viewPagerImage);
        // The match ignores case, so "facerecognition" also selects this set. Only pages 0 to 2
        // differ from the default set, and from page 3 on both sets show the same images.
        if (flowType.equalsIgnoreCase("FaceRecognition")) {
            if (position == 0) {
                viewPagerImage.setImageResource(R.drawable.face_recognition_first);

            } else if (position == 1) {
                viewPagerImage.setImageResource(R.drawable.face_recognition_second);

            } else if (position == 2) {
                viewPagerImage.setImageResource(R.drawable.face_recognition_third);

            } else if (position == 3) {
                viewPagerImage.setImageResource(R.mipmap.field_force_tracking);

            } else if (position == 4) {
                viewPagerImage.setImageResource(R.mipmap.skilling);

            } else {
                // Every position outside 0 to 4, including negative ones, gets the reporting image
                // in both sets.
                viewPagerImage.setImageResource(R.mipmap.reporting);

            }
        } else {
            // This default set is the same image sequence that ViewPagerFragment shows for each
            // position.
            if (position == 0) {
                viewPagerImage.setImageResource(R.mipmap.hierarchical);

            } else if (position == 1) {
                viewPagerImage.setImageResource(R.mipmap.secure_messaging);

            } else if (position == 2) {
                viewPagerImage.setImageResource(R.mipmap.connect_supplier);

            } else if (position == 3) {
                viewPagerImage.setImageResource(R.mipmap.field_force_tracking);

            } else if (position == 4) {
                viewPagerImage.setImageResource(R.mipmap.skilling);

            } else {
                viewPagerImage.setImageResource(R.mipmap.reporting);

            }
        }

        return view;
    }

}
