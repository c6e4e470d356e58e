// Stand-in for the legacy Google Drive Android API's Metadata (not the real library, which is not
// served).
package com.google.android.gms.drive;

public abstract class Metadata {

    public abstract String getTitle();

    public abstract DriveId getDriveId();
}
