/*
 * Holds typed references to the root ConstraintLayout and five child views of the
 * activity_active_user_list layout: two images, a progress bar, a list and a search box. Both
 * inflate overloads build the view tree and hand it to bind, which finds each child by id and only
 * then calls the private constructor, so every binding has all its views set. A missing child
 * stops binding with an exception naming its resource id.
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

/**
 * Inflated from activity_active_user_list layout file
 */
public final class ActivityActiveUserListBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView imgNoData;

    @NonNull
    public final ImageView noInternet;

    @NonNull
    public final ProgressBar proActiveUL;

    @NonNull
    public final RecyclerView rvActiveUsers;

    @NonNull
    public final SearchView searchView;

    /**
     * Private, so instances come only from bind after every view has been found.
     */
    private ActivityActiveUserListBinding(@NonNull ConstraintLayout root,
            @NonNull ImageView noDataImage, @NonNull ImageView noInternetImage,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView activeUserList,
            @NonNull SearchView searchView) {
        this.root = root;
        this.imgNoData = noDataImage;
        this.noInternet = noInternetImage;
        this.proActiveUL = progressBar;
        this.rvActiveUsers = activeUserList;
        this.searchView = searchView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityActiveUserListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout parameters from XML are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityActiveUserListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false and adds the view afterwards, so the view gets the
        // parent's layout parameters either way. Passing attachToParent as true needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_active_user_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityActiveUserListBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name
        int id;
        // Labeled block: each break jumps past the return to the error path, with id still holding
        // the lookup that failed.
        missingId: {
            id = R.id.imgNoData;
            ImageView noDataImage = (ImageView) rootView.findViewById(id);
            if (noDataImage == null) {
                break missingId;
            }

            id = R.id.no_internet;
            ImageView noInternetImage = (ImageView) rootView.findViewById(id);
            if (noInternetImage == null) {
                break missingId;
            }

            id = R.id.proActiveUL;
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rv_active_users;
            RecyclerView activeUserList = (RecyclerView) rootView.findViewById(id);
            if (activeUserList == null) {
                break missingId;
            }

            id = R.id.searchActiveUser;
            SearchView searchView = (SearchView) rootView.findViewById(id);
            if (searchView == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a ConstraintLayout.
            return new ActivityActiveUserListBinding((ConstraintLayout) rootView, noDataImage,
                    noInternetImage, progressBar, activeUserList, searchView);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
