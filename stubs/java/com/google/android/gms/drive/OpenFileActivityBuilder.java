// Stand-in for the legacy Google Drive Android API's OpenFileActivityBuilder (not the real library,
// which is not served): the Drive file picker it would build needs a connected client.
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {

    OpenFileActivityBuilder() {
    }

    /** The Drive API's client never connects, so there is never a picker to build. */
    public IntentSender build(GoogleApiClient apiClient) {
        throw new IllegalStateException("Client must be connected");
    }
}
