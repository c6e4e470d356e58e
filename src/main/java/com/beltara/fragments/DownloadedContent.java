/*
 * Builds a ListView of the current team's downloaded posts when its view is created. It first
 * recovers the team id from SessionManager. On Android 6.0 and later that id is stored as Base64
 * ciphertext with a Base64 IV and must be decrypted; on older versions it is read as stored.
 * PostDataBase then returns the downloaded posts of that team. An inline ArrayAdapter shows the
 * group, sender, date and a thumbnail chosen by post type. Each row's click sends the post's type,
 * uuid, time and both data fields to PreviewActivity. The list is read once per view creation, so
 * new downloads appear only when the view is rebuilt.
 */
package com.beltara.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.PreviewActivity;
import com.beltara.databases.PostDataBase;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

/**
 * The "Downloaded" page of DashboardBookmarkActivity: the posts of the team whose file is on the
 * device, in the same rows as the bookmarks; a tap opens the file in PreviewActivity.
 */
public class DownloadedContent extends Fragment {

    /**
     * Filled in onCreateView and read by the adapter by position; it is never null after that
     * point.
     */
    private ArrayList<PostDataColumns> downloads;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View downloadView = inflater.inflate(R.layout.downloaded_listview, container, false);
        ListView listView = downloadView.findViewById(R.id.list_view);
        TextView emptyView = downloadView.findViewById(R.id.noData);

        // Stays empty if decryption throws, and the query then runs with the empty id.
        String companyId = "";
        SessionManager sessionManager = new SessionManager(requireContext());
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                companyId = new DeCryptor().decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloads = PostDataBase.getDownloadedPosts(getActivity(), companyId);
        // A null result is treated like no downloads, so the empty view shows.
        if (downloads == null) {
            downloads = new ArrayList<>();
        }
        emptyView.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(downloads.isEmpty() ? View.GONE : View.VISIBLE);

        listView.setAdapter(new ArrayAdapter<PostDataColumns>(requireContext(), R.layout.downloaded_content, downloads) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when one is given; every view below is rewritten so that
                // nothing from a previous post remains.
                View view = convertView != null ? convertView : inflater.inflate(R.layout.downloaded_content, parent, false);
                PostDataColumns post = downloads.get(position);
                ImageView thumbnail = view.findViewById(R.id.thumbnail);
                ((TextView) view.findViewById(R.id.groupName)).setText(post.getGroupName());
                ((TextView) view.findViewById(R.id.userName)).setText(String.format("By %s", post.getSenderName()));
                ((TextView) view.findViewById(R.id.details)).setText(DateUtil.getDate(post.getDateTime()));
                // Cleared first because a recycled row may still hold another post's icon, and the
                // image branch sets only a background.
                thumbnail.setImageResource(0);
                // Audio types are matched ignoring case and always get the audio icon, even when a
                // thumbnail exists.
                if ("AUDIO".equalsIgnoreCase(post.getType()) || "DOC_AUDIO".equalsIgnoreCase(post.getType())) {
                    thumbnail.setBackgroundResource(R.color.audio_back_color);
                    thumbnail.setImageResource(R.mipmap.ic_audio);
                } else if (post.getThumbnail() != null && !"NIL".equals(post.getThumbnail())
                        && (String.valueOf(post.getType()).contains("IMAGE") || String.valueOf(post.getType()).contains("VIDEO"))) {
                    // This branch is reached only by IMAGE or VIDEO types whose thumbnail is
                    // present and not "NIL". The match is case-sensitive, and String.valueOf turns
                    // a null type into "null", which fails both checks.
                    thumbnail.setBackground(new BitmapDrawable(getResources(), Util.decodeToImage(post.getThumbnail())));
                } else {
                    // Every other post, including a media post without a thumbnail, gets the
                    // generic document icon with no background.
                    thumbnail.setBackgroundResource(0);
                    thumbnail.setImageResource(R.mipmap.document);
                }
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("type", post.getType());
                    intent.putExtra("admin", false);
                    intent.putExtra("isAdminPost", false);
                    intent.putExtra("uuid", post.getUuid());
                    intent.putExtra("dateTime", post.getDateTime());
                    intent.putExtra("data", post.getData());
                    intent.putExtra("dataOnline", post.getOnlineURL());
                    startActivity(intent);
                });
                return view;
            }
        });
        return downloadView;
    }
}
