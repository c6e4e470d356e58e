// Stand-in for the legacy Google App Indexing API's AppIndex (not the real library, which is not
// served): its API, whose client never connects.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.drive.internal.UnavailableApi;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("AppIndex.API");

    private AppIndex() {
    }
}
