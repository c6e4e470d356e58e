// Stand-in for the legacy Google Drive Android API's DriveResource (not the real library, which is
// not served).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveResource {

    PendingResult<MetadataResult> getMetadata(GoogleApiClient apiClient);

    interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
