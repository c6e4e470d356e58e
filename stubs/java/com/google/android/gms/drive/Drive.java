// Stand-in for the legacy Google Drive Android API's Drive (not the real library, which is not
// served and whose service is shut down): its API never connects and its calls report failure.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.internal.UnavailableApi;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableApi.create("Drive.API");
    public static final DriveApi DriveApi = OpenFileActivityBuilder::new;

    private Drive() {
    }
}
