// Stand-in for the legacy Google Drive Android API's DriveId (not the real library, which is not
// served): the file it names can be asked for, and every request reports failure.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class DriveId implements Parcelable {

    private final String mResourceId;

    private DriveId(String resourceId) {
        mResourceId = resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile() {
            @Override
            public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode, DownloadProgressListener listener) {
                return PendingResults.immediateFailedResult(new FailedResult(), apiClient);
            }

            @Override
            public PendingResult<MetadataResult> getMetadata(GoogleApiClient apiClient) {
                return PendingResults.immediateFailedResult(new FailedResult(), apiClient);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    /** What every Drive request answers: the API is not connected, and carries no data. */
    private static final class FailedResult implements DriveResource.MetadataResult, DriveApi.DriveContentsResult {

        @Override
        public Status getStatus() {
            return new Status(CommonStatusCodes.API_NOT_CONNECTED, "The Google Drive Android API is not available");
        }

        @Override
        public Metadata getMetadata() {
            return null;
        }

        @Override
        public DriveContents getDriveContents() {
            return null;
        }
    }
}
