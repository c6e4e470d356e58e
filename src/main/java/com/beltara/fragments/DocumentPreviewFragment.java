/*
 * Shows a document in a WebView, either as a single URL or as numbered pages whose URL is baseUrl
 * followed by the page number and ".html". It then returns a title and the document details to the
 * host activity as its result. baseUrl, pageCount and currentPage are public fields that are read
 * when the view is created, and pageCount == 0 selects single-file mode. The options menu pages
 * through navigatePage, which shows the progress bar before each load; WebClient hides the bar
 * when the page finishes. Posting checks the title, then sets the activity result and finishes.
 */
package com.beltara.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;
import com.beltara.utils.Util;

import org.jetbrains.annotations.NotNull;

public class DocumentPreviewFragment extends Fragment
{
    /**
     * Keeps the WebView on the document. Any link the page tries to follow is dropped, and the
     * current page (or the single file) is loaded again in its place. Returning true tells the
     * WebView that this client handled the load.
     */
    class WebClient
            extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            view.loadUrl(singleFile ? baseUrl : baseUrl + currentPage + ".html");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Hides the bar that navigatePage makes visible before each page load.
            progressBar.setVisibility(View.GONE);
        }
    }

    private ProgressBar progressBar;
    private WebView webView;
    public String baseUrl;
    /**
     * One-based page index; navigatePage keeps it between 1 and pageCount.
     */
    public int currentPage   = 1;
    /**
     * Zero means the document is a single file at baseUrl; onCreateView then sets this to 1.
     */
    public int pageCount;
    private boolean singleFile;
    public TextInputLayout titleInput;
    public EditText titleText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.document_preview, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.document_preview, container, false);
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        titleInput = view.findViewById(R.id.titleTextInput);
        titleText = view.findViewById(R.id.title);
        titleInput.setHint(getString(R.string.document_title));

        // Only an empty string, not null, counts as an invalid file here; the toast is shown and
        // the host activity is asked to finish.
        if(baseUrl != null && baseUrl.length() == 0)
        {
            Util.displayMessageToast(getString(R.string.invalid_file), getActivity());
            requireActivity().finish();
        }

        // In paged mode with currentPage 2, the URL loaded is baseUrl + "2.html".
        if(pageCount == 0)
        {
            webView.loadUrl(baseUrl);
            singleFile = true;
            // With one page, the title reads "1/1" and navigatePage's bounds block both next and
            // previous.
            pageCount =1;
        }
        else
        {
            webView.loadUrl(baseUrl + currentPage + ".html");
        }

        requireActivity().setTitle(currentPage + "/" + pageCount);

        webView.getSettings().setBuiltInZoomControls(true);
        // Starts the page at 90 percent scale; the built-in zoom controls let the user change it.
        webView.setInitialScale(90);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        // Set after the first loadUrl, so later link clicks and page finishes go through
        // WebClient.
        webView.setWebViewClient(new WebClient());
        return  view;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.previous:
                navigatePage(R.id.previous);
                break;

            case R.id.next:
                navigatePage(R.id.next);
                break;

            case R.id.post:
                try
                {
                    Intent intent = new Intent();

                    String title = titleText.getText().toString();
                    // A blank or whitespace-only title puts an error on the input and keeps the
                    // preview open, with the item still reported as handled.
                    if(title.trim().length() == 0)
                    {
                        titleInput.setError("Enter title");
                        return true;
                    }
                    // The result carries the title, base URL, page count (1 for a single file) and
                    // the fixed type "DOC".
                    intent.putExtra("data", title );
                    intent.putExtra("baseURL",baseUrl);
                    intent.putExtra("noOfPages", pageCount);
                    intent.putExtra("type", "DOC");

                    requireActivity().setResult(Activity.RESULT_OK, intent );
                    requireActivity().finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }

        return true;
    }

    /**
     * Moves one page within 1..pageCount and does nothing at either end. Example: with pageCount 3
     * and currentPage 3, next is ignored, while previous sets 2, shows the bar, loads baseUrl +
     * "2.html" and sets the title to "2/3".
     */
    public void navigatePage(int id)
    {
        switch (id)
        {
            case R.id.next:
                if(currentPage < pageCount)
                {
                    currentPage ++;
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(baseUrl + currentPage + ".html");
                    requireActivity().setTitle(currentPage + "/" + pageCount);
                }
                break;

            case R.id.previous:
                if(currentPage > 1)
                {
                    currentPage --;
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(baseUrl + currentPage + ".html");
                    requireActivity().setTitle(currentPage + "/" + pageCount);
                }
                break;
        }
    }
}
