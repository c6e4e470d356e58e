/*
 * Shows one page of the app's introduction slider. The page index stored by newInstance selects
 * the title, subtitle, description and feature text from four parallel arrays, and a matching
 * image. onCreate reads the index back from the arguments before onCreateView uses it, so a
 * recreated page keeps its content.
 */
package com.beltara.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.application.App;

/**
 * To show the descriptions of the application on the viewpager.
 */
public class ViewPagerFragment extends Fragment {

    /**
     * The index is stored under "first", the key that onCreate reads, and passing it through the
     * arguments lets it survive recreation.
     */
    public static ViewPagerFragment newInstance(int num) {
        ViewPagerFragment f = new ViewPagerFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("first", num);
        f.setArguments(args);

        return f;
    }

    /**
     * Instance variable to hold tab position.
     */
    private int position;

    /**
     * Arrays that hold each page's title, subtitle, description and feature text.
     */
    private String[] titles = {App.getInstance().getString(R.string.hierarchical_messaging),
            App.getInstance().getString(R.string.secure_messaging),
            App.getInstance().getString(R.string.external_messaging),
            App.getInstance().getString(R.string.field_force_tracking),
            App.getInstance().getString(R.string.skilling_calibration),
            App.getInstance().getString(R.string.reporting_frag)};
    /**
     * The arrays are filled from App.getInstance() when the instance is constructed, so the
     * application object must already exist. All four hold six entries in the same order, so index
     * n in each array describes the same page.
     */
    private String[] subtitles = {App.getInstance().getString(R.string.engage_with_distributed),
            App.getInstance().getString(R.string.share_confidential),
            App.getInstance().getString(R.string.connect_with),
            App.getInstance().getString(R.string.instant_massaging),
            App.getInstance().getString(R.string.calibrate_learning),
            App.getInstance().getString(R.string.distributed_date)};
    private String[] desc = {App.getInstance().getString(R.string.workforce_in_any_subordinate),
            App.getInstance().getString(R.string.date_media_files),
            App.getInstance().getString(R.string.customers_suppliers),
            App.getInstance().getString(R.string.tracking_large_distributed),
            App.getInstance().getString(R.string.content_publishing),
            App.getInstance().getString(R.string.audit_trails_dashboard)};
    private String[] features = {App.getInstance().getString(R.string.environment),
            App.getInstance().getString(R.string.without_leakage),
            App.getInstance().getString(R.string.compromising_with_it_policy),
            App.getInstance().getString(R.string.workforce_productivity),
            App.getInstance().getString(R.string.counselling_secure_assessment),
            App.getInstance().getString(R.string.quick_decision_making)};

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        // A missing key falls back to page 0, and a value outside 0 to 5 makes the first array
        // read in onCreateView throw ArrayIndexOutOfBoundsException.
        position = arguments.getInt("first", 0);
    }

    /**
     * Shows the texts and image for this page's position.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);
        TextView titleText = view.findViewById(R.id.text);
        TextView subTitleText = view.findViewById(R.id.text2);
        TextView desText = view.findViewById(R.id.text3);
        TextView featureText = view.findViewById(R.id.text4);

        ImageView viewPagerImage = view.findViewById(R.id.viewPagerImage);

        // Position 3, for example, shows the field force tracking texts here and the
        // field_force_tracking image from the chain below.
        titleText.setText(titles[position]);
        subTitleText.setText((subtitles[position]));
        desText.setText((desc[position]));
        featureText.setText(features[position]);

        // Positions 0 to 4 are matched explicitly and every other value gets the reporting image,
        // which pairs with index 5, the last entry in each array.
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

        return view;
    }

}
