// Stand-in for the Dropbox Chooser SDK's DbxChooser (not the real library; that one is not served
// here): it lets the user pick a file on the device with the system picker, and hands back its Uri.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {

    public enum ResultType { PREVIEW_LINK, DIRECT_LINK }

    /** The app key names a Dropbox app; the device's picker needs none. */
    public DbxChooser(String appKey) {
    }

    /** The picker hands back the picked file's own Uri, whatever the type asked for. */
    public DbxChooser forResultType(ResultType resultType) {
        return this;
    }

    /** Opens the picker; the choice comes back to onActivityResult with requestCode. */
    public void launch(Activity act, int requestCode) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        act.startActivityForResult(intent, requestCode);
    }

    /** The file picked, read from the Intent that the picker returned. */
    public static class Result {

        private final Uri mLink;

        public Result(Intent intent) {
            mLink = intent == null ? null : intent.getData();
        }

        public Uri getLink() {
            return mLink;
        }

        /** The last segment of the Uri's path, cut after its last '/' or ':'. */
        public String getName() {
            String segment = mLink == null ? null : mLink.getLastPathSegment();
            if (segment == null) return null;
            return segment.substring(Math.max(segment.lastIndexOf('/'), segment.lastIndexOf(':')) + 1);
        }
    }
}
