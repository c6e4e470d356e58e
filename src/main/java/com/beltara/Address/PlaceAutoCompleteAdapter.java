/*
 * Backs a RecyclerView of place suggestions. The caller supplies a list through addIntoList, and
 * each row shows that item's address. Tapping a row hides the soft keyboard and hands the whole
 * list plus the tapped position to the hosting Context, which must implement
 * PlaceAutoCompleteInterface. The list is held by reference, so clearList empties the caller's own
 * list, and getItemCount reports 0 until a list has been set.
 */
package com.beltara.Address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class PlaceAutoCompleteAdapter
        extends RecyclerView.Adapter<PlaceAutoCompleteAdapter.PlaceViewHolder> {

    private static final String TAG = "PlaceAutoCompleteAdapter";
    Context mContext;
    PlaceAutoCompleteInterface mListener;
    ArrayList<PlaceAutoCompletePojo> mResultList;
    private final int layout;
    private static String API_KEY;

    public PlaceAutoCompleteAdapter(Context context, int resource) {

        mContext = context;
        layout = resource;
        // The cast throws ClassCastException when the Context does not implement
        // PlaceAutoCompleteInterface, so only a host that implements it can construct this
        // adapter.
        mListener = (PlaceAutoCompleteInterface)context;
        SessionManager sessionManager = new SessionManager(mContext);
        API_KEY = sessionManager.getGoogleApiKey();
    }

    private void hideSoftKeyboard(View view) {

        InputMethodManager imm =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Interface to send data to the activity
     * containing the recycler view which
     * would be using this adapter.
     */
    public interface PlaceAutoCompleteInterface {
        void onPlaceClick(ArrayList<PlaceAutoCompletePojo> resultList, int position);
    }


    /**
     * Keeps the given list object itself, so later changes to it, including clearList, show
     * through here.
     */
    public void addIntoList(ArrayList<PlaceAutoCompletePojo> arrayList) {
        mResultList = arrayList;
    }

    /**
     * Empties the stored list in place; a null or already empty list is left as it is.
     */
    public void clearList() {
        if (mResultList != null && mResultList.size() > 0) {
            mResultList.clear();
        }
    }

    public PlaceAutoCompletePojo getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public int getItemCount() {
        if(mResultList != null)
            return mResultList.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NotNull PlaceViewHolder mPredictionHolder, int i) {

        try {
            Util.printLog(TAG,"value of type: "+ mResultList.get(i));
            mPredictionHolder.mAddress.setText(mResultList.get(i).getAddress());

            // The listener captures the position bound here and passes it with the full list, so
            // the receiver looks the tapped item up itself.
            mPredictionHolder.mParentLayout.setOnClickListener(view -> {
                hideSoftKeyboard(view);

                mListener.onPlaceClick(mResultList,i);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the layout id given to the constructor, which must contain the predictedRow and
        // address views that PlaceViewHolder looks up.
        View mConvertView = mInflater.inflate(layout, viewGroup, false);

        return new PlaceViewHolder(mConvertView);
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout mParentLayout;
        public TextView mAddress;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            mParentLayout = itemView.findViewById(R.id.predictedRow);
            mAddress = itemView.findViewById(R.id.address);
        }
    }
}
