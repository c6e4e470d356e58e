// Stand-in for the legacy Google Drive Android API's DriveApi (not the real library, which is not
// served).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface DriveApi {

    OpenFileActivityBuilder newOpenFileActivityBuilder();

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
