// Stand-in for the legacy Google Drive Android API's DriveFile (not the real library, which is not
// served).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile extends DriveResource {

    int MODE_READ_ONLY = 268435456;

    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, DownloadProgressListener listener);

    interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
