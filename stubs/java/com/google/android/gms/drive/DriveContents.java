// Stand-in for the legacy Google Drive Android API's DriveContents (not the real library, which is
// not served).
package com.google.android.gms.drive;

import java.io.InputStream;

public interface DriveContents {
    InputStream getInputStream();
}
