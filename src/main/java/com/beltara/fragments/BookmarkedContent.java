/*
 * Lists the current company's bookmarked posts from the local post database. A tap opens a post in
 * an activity chosen by its type, and a long press selects one row so that the menu's bin item can
 * remove its bookmark. onCreate works out the company id before onCreateView queries with it. The
 * row click handlers and the menu callbacks share the selection state (inSelectionMode,
 * selectedPosition, selectedUuid). invalidateOptionsMenu rebuilds the menu, so the bin item
 * appears only while a row is selected.
 */
package com.beltara.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.DoubtPreview;
import com.beltara.activities.FeedBackForm;
import com.beltara.activities.PreviewActivity;
import com.beltara.activities.PreviewRemarkActivity;
import com.beltara.activities.StartTestScreen;
import com.beltara.databases.PostDataBase;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Shows bookmarks only; the database calls below do the filtering by company and bookmark flag.
 */
public class BookmarkedContent extends Fragment {

    private ListView listView;

    private BookmarkFilesAdapter adapter;
    private TextView emptyView;
    private ArrayList<PostDataColumns> bookmarks;
    private String companyId;
    /**
     * True after a long press until the selected row is tapped again or its bookmark is removed.
     * While it is true, taps on other rows do nothing.
     */
    private boolean inSelectionMode = false;
    /**
     * Post uuid of the long-pressed row, used as the key when the bookmark flag is cleared.
     */
    private String selectedUuid = "";
    /**
     * Position of the selected row, or -1 when none is selected. A tap compares it with the row's
     * position to tell deselection from opening.
     */
    private int selectedPosition = -1;
    private SessionManager sessionManager;
    private DeCryptor decryptor;
    private byte[] encryptedCompanyId;
    private byte[] companyIdIv;
    /**
     * Starts empty and stays empty if reading or decrypting the stored id throws.
     */
    private String decryptedCompanyId = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(requireContext());
        try {
            // The company id is stored encrypted on API 23 and above
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The stored id and its IV are Base64 strings. Both are decoded to bytes and
                // passed with the name "companyId" to the decryptor.
                decryptor = new DeCryptor();
                encryptedCompanyId = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptedCompanyId = decryptor.decryptData("companyId", encryptedCompanyId, companyIdIv);
            } else {
                decryptedCompanyId = sessionManager.getCompanyId();
            }
        }catch (Exception e){
            // On failure the exception is only logged, and loading continues with an empty company
            // id.
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        // Every action in the shared menu starts hidden. onPrepareOptionsMenu shows the bookmark
        // item, as a bin, only in selection mode.
        inflater.inflate(R.menu.group_download, menu);
        menu.findItem(R.id.download).setVisible(false);
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.info).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View downloadView = inflater.inflate(R.layout.downloaded_listview, container, false);

        listView = downloadView.findViewById(R.id.list_view);
        emptyView = downloadView.findViewById(R.id.noData);
        emptyView.setVisibility(View.GONE);
        // onCreate has already run, so the decrypted id is ready to use here.
        companyId = decryptedCompanyId;

        // The list must be loaded before the adapter is set, so getCount sees it. This call also
        // switches between the list and the empty view.
        loadBookmarks();
        adapter = new BookmarkFilesAdapter();
        listView.setAdapter(adapter);

        return downloadView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                requireActivity().onBackPressed();
                break;
            case R.id.bookmark:
                // Clears the bookmark flag of the selected post and resets the selection. It then
                // reloads the list, refreshes the rows and rebuilds the menu, which hides the bin
                // again.
                ContentValues cv = new ContentValues();
                cv.put("bookmark", 0);
                PostDataBase.updatePostByUuid(getActivity(), cv, selectedUuid);
                inSelectionMode = false;
                selectedPosition = -1;
                loadBookmarks();
                adapter.notifyDataSetChanged();
                requireActivity().invalidateOptionsMenu();
                break;

        }

        // Returns true for every item, so each selection counts as handled here.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(@NotNull Menu menu) {
        // The menu is re-inflated with the bin hidden on each invalidation, so it shows only while
        // this flag is set.
        if (inSelectionMode) {
            menu.findItem(R.id.bookmark).setVisible(true);
            menu.findItem(R.id.bookmark).setIcon(R.mipmap.bin);
        }
        super.onPrepareOptionsMenu(menu);
    }

    public void loadBookmarks() {
        // The old contents are emptied before the database result replaces the list. A null result
        // becomes an empty list, so the size check and getCount always have a list.
        if (bookmarks != null) {
            bookmarks.removeAll(bookmarks);
        }

        bookmarks = PostDataBase.getBookmarkedPosts(getActivity(), companyId);

        if (bookmarks == null) {
            bookmarks = new ArrayList<>();
        }

        // No bookmarks: the noData view is shown in place of the list.
        if (bookmarks.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds each row straight from the bookmarks list by position and adds that row's tap and
     * long-press handlers.
     */
    private class BookmarkFilesAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BookmarkFilesAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return bookmarks == null ? 0 : bookmarks.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, and the convertView argument is not used.
            View view = inflater.inflate(R.layout.downloaded_content, viewGroup, false);
            TextView groupName = view.findViewById(R.id.groupName);
            TextView userName = view.findViewById(R.id.userName);
            ImageView thumbnail = view.findViewById(R.id.thumbnail);
            TextView details = view.findViewById(R.id.details);
            groupName.setText(bookmarks.get(position).getGroupName());
            userName.setText(String.format("By %s", bookmarks.get(position).getSenderName()));
            details.setText(DateUtil.getDate(bookmarks.get(position).getDateTime()));
            // The thumbnail and title depend on the post type, compared case-insensitively. A
            // thumbnail value that is null or "NIL" means there is no image, and a placeholder is
            // shown.
            if ("AUDIO".equalsIgnoreCase(bookmarks.get(position).getType())
                    || "DOC_AUDIO".equalsIgnoreCase(bookmarks.get(position).getType())) {
                thumbnail.setBackgroundResource(R.color.audio_back_color);
                thumbnail.setImageResource(R.mipmap.ic_audio);
            } else if ("VIDEO".equalsIgnoreCase(bookmarks.get(position).getType())
                    || "DOC_VIDEO".equalsIgnoreCase(bookmarks.get(position).getType())) {
                if (bookmarks.get(position).getThumbnail() != null && !"NIL".equals(bookmarks.get(position).getThumbnail())) {
                    Bitmap bitmap = Util.decodeToImage(bookmarks.get(position).getThumbnail());
                    thumbnail.setBackground(new BitmapDrawable(requireActivity().getResources(), bitmap));
                    // Video rows draw the decoded thumbnail as the background with a play icon on
                    // top.
                    thumbnail.setImageResource(R.mipmap.ic_play);
                } else {
                    thumbnail.setBackgroundResource(R.mipmap.ic_no_video);
                    thumbnail.setImageResource(0);
                }
            } else if ("IMAGE".equalsIgnoreCase(bookmarks.get(position).getType())
                    || "DOC_IMAGE".equalsIgnoreCase(bookmarks.get(position).getType())
                    || "SIGNED".equalsIgnoreCase(bookmarks.get(position).getType())
                    || "GALLERY_IMAGE".equalsIgnoreCase(bookmarks.get(position).getType())
                    || "MY_CONTENT_GALLERY_IMAGE".equalsIgnoreCase(bookmarks.get(position).getType())) {
                if (bookmarks.get(position).getThumbnail() != null && !"NIL".equals(bookmarks.get(position).getThumbnail())) {
                    Bitmap bitmap = Util.decodeToImage(bookmarks.get(position).getThumbnail());
                    thumbnail.setBackground(new BitmapDrawable(requireActivity().getResources(), bitmap));
                } else {
                    thumbnail.setBackgroundResource(R.mipmap.ic_no_image);
                    thumbnail.setImageResource(0);
                }
            } else if ("SURVEY".equalsIgnoreCase(bookmarks.get(position).getType())) {
                // Survey rows show the post data as the title.
                thumbnail.setBackgroundResource(R.mipmap.survey);
                groupName.setText(bookmarks.get(position).getData());
            } else if ("ASSESSMENT".equalsIgnoreCase(bookmarks.get(position).getType())) {
                thumbnail.setBackgroundResource(R.mipmap.assessment);
                // Assessment rows show the thumbnail field as the title. The tap handler sends
                // that same field as the test name.
                groupName.setText(bookmarks.get(position).getThumbnail());
            } else if ("DOUBT".equalsIgnoreCase(bookmarks.get(position).getType())) {
                if (bookmarks.get(position).getThumbnail() != null && !"NIL".equals(bookmarks.get(position).getThumbnail())) {
                    Bitmap bitmap = Util.decodeToImage(bookmarks.get(position).getThumbnail());
                    thumbnail.setBackground(new BitmapDrawable(requireActivity().getResources(), bitmap));

                } else {
                    thumbnail.setBackgroundResource(R.mipmap.ic_no_image);
                    thumbnail.setImageResource(0);
                }
            } else {
                // Other types get a document icon and use the post data as the title.
                thumbnail.setImageResource(R.mipmap.document);
                groupName.setText(bookmarks.get(position).getData());
            }

            view.setOnClickListener(v -> {
                // Tapping the selected row clears the selection and rebuilds the menu. Otherwise
                // the post opens only when nothing is selected, so in selection mode taps on other
                // rows do nothing.
                if (selectedPosition == position) {
                    view.setBackgroundResource(android.R.color.transparent);
                    inSelectionMode = false;
                    requireActivity().invalidateOptionsMenu();
                    selectedPosition = -1;
                } else if (!inSelectionMode) {
                    // All DOC types, including DOC_AUDIO, DOC_VIDEO and DOC_IMAGE, go to the
                    // remark preview. This branch is checked before the generic one.
                    if ("DOC".equalsIgnoreCase(bookmarks.get(position).getType())
                            || "DOC_AUDIO".equalsIgnoreCase(bookmarks.get(position).getType())
                            || "DOC_VIDEO".equalsIgnoreCase(bookmarks.get(position).getType())
                            || "DOC_IMAGE".equalsIgnoreCase(bookmarks.get(position).getType())) {
                        Intent intent = new Intent();
                        intent.setClass(requireActivity(), PreviewRemarkActivity.class);

                        // The file id is passed as "uuid" and the thumbnail field as "extension".
                        // The post's own uuid is not sent.
                        intent.putExtra("type", bookmarks.get(position).getType());
                        intent.putExtra("dateTime", bookmarks.get(position).getDateTime());
                        intent.putExtra("data", bookmarks.get(position).getData());
                        intent.putExtra("dataOnline", bookmarks.get(position).getOnlineURL());
                        intent.putExtra("uuid", bookmarks.get(position).getFileId());
                        intent.putExtra("noOfPages", bookmarks.get(position).getNoOfPages());
                        intent.putExtra("title", bookmarks.get(position).getData());
                        intent.putExtra("extension", bookmarks.get(position).getThumbnail());

                        startActivity(intent);
                    } else if ("SURVEY".equalsIgnoreCase(bookmarks.get(position).getType())) {
                        Intent intent = new Intent(getActivity(), FeedBackForm.class);
                        intent.putExtra("URL", bookmarks.get(position).getOnlineURL());
                        intent.putExtra("title", bookmarks.get(position).getData());
                        startActivity(intent);
                    } else if ("DOUBT".equalsIgnoreCase(bookmarks.get(position).getType())) {
                        Intent intent = new Intent(getActivity(), DoubtPreview.class);
                        intent.putExtra("type", bookmarks.get(position).getType());
                        intent.putExtra("dateTime", bookmarks.get(position).getDateTime());
                        intent.putExtra("data", bookmarks.get(position).getData());
                        intent.putExtra("dataOnline", bookmarks.get(position).getOnlineURL());

                        startActivity(intent);
                    } else if ("ASSESSMENT".equalsIgnoreCase(bookmarks.get(position).getType())) {
                        // The file id becomes the test id, and the thumbnail field becomes the
                        // test name.
                        Intent intent = new Intent(getActivity(), StartTestScreen.class);
                        intent.putExtra("testId", bookmarks.get(position).getFileId());
                        intent.putExtra("groupId", bookmarks.get(position).getGroupId());
                        intent.putExtra("testName", bookmarks.get(position).getThumbnail());
                        startActivity(intent);
                    } else {
                        // Every other type opens the general preview keyed by the post uuid, with
                        // both admin flags false.
                        Intent intent = new Intent(getActivity(), PreviewActivity.class);
                        intent.putExtra("type", bookmarks.get(position).getType());
                        intent.putExtra("admin", false);
                        intent.putExtra("isAdminPost", false);
                        intent.putExtra("uuid", bookmarks.get(position).getUuid());
                        intent.putExtra("dateTime", bookmarks.get(position).getDateTime());
                        intent.putExtra("data", bookmarks.get(position).getData());
                        intent.putExtra("dataOnline", bookmarks.get(position).getOnlineURL());

                        startActivity(intent);
                    }
                }
            });

            view.setOnLongClickListener(v -> {
                // Only the first long press picks a row. Later long presses during selection mode
                // change neither the selected row nor the highlight.
                if (!inSelectionMode) {
                    selectedUuid = bookmarks.get(position).getUuid();
                    view.setBackgroundResource(R.color.long_press);
                    selectedPosition = position;
                    requireActivity().invalidateOptionsMenu();
                }
                inSelectionMode = true;
                // Returning true consumes the long press, so no tap follows it on the same row.
                return true;
            });


            return view;
        }
    }
}
