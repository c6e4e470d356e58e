/*
 * Imports a file picked from Google Drive and then uploads it to the server. When the metadata
 * lookup succeeds, a background task copies the file's contents into the app's per-company
 * documents folder, using the owning activity's API client. Once the copy is done, the task
 * uploads the file as a document or as media, depending on its name. The task shares state with
 * the activity: its notification manager, id counter and id map, its token, its company id, and
 * the upload fields that the activity's own response handler reads. onPreExecute runs on the UI
 * thread, doInBackground runs the blocking Drive read off it, and onPostExecute picks the upload.
 */
package com.beltara.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

class DriveMetadataCallback implements ResultCallback<DriveResource.MetadataResult> {
    /**
     * Every step of onResult and of the task dereferences this, so it must be set before the
     * callback fires.
     */
    MyContentImportingContent activity;
    @Override@SuppressLint({"StaticFieldLeak"})
    public void onResult(@NonNull final DriveResource.MetadataResult result) {
        try {
            // A failed lookup ends here without any notification or message to the user.
            if (!result.getStatus().isSuccess())return;
            final Metadata metadata = result.getMetadata();
            AsyncTask<Void, Integer, String> fileDownload = new AsyncTask<Void, Integer, String>() {
                private File downloadedFile;
                private String uploadUuid;
                private int notificationId;
                private String fileName;
                private NotificationCompat.Builder notificationBuilder;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (!ConnectionUtil.isNetworkAvailable(activity)) {
                        Util.displayMessageToast("No Internet connection", activity.getApplicationContext());
                        // A task cancelled here never runs doInBackground or onPostExecute, so no
                        // notification or map entry is created.
                        this.cancel(true);
                        return;
                    }

                    // Post-increment gives each download its own notification id: if the counter
                    // is 412, this task uses 412 and the next one gets 413.
                    notificationId = activity.notificationIdCounter++;
                    uploadUuid = UUID.randomUUID().toString();

                    notificationBuilder = new NotificationCompat.Builder(activity)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(activity.getString(R.string.app_name))
                            .setContentText(activity.getString(R.string.txt_downloading))
                            .setProgress(0, 0, true);
                    activity.notificationManager.notify(notificationId, notificationBuilder.build());
                    // The activity's response handler knows only the upload UUID, so this map is
                    // how it finds and cancels the matching notification.
                    activity.notificationIds.put(uploadUuid, notificationId);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        DriveFile driveFile = metadata.getDriveId().asDriveFile();

                        File documentsDir = new File(activity.getFilesDir() + "/ralleria/documents/" + activity.companyId);

                        if (!documentsDir.exists()) {
                            documentsDir.mkdirs();
                        }

                        fileName = metadata.getTitle();
                        // Notifying again with the same id replaces the text of the existing
                        // notification instead of adding a second one.
                        notificationBuilder.setContentText("Downloading " + fileName + " ...");
                        activity.notificationManager.notify(notificationId, notificationBuilder.build());

                        File targetFile = new File(documentsDir, fileName);
                        // The canonical-path prefix test rejects titles that resolve outside
                        // documentsDir, such as "../x", and jumps to the catch block. The trailing
                        // separator stops a folder like ".../documents/55" from passing as a child
                        // of ".../documents/5".
                        if (!targetFile.getCanonicalPath().startsWith(documentsDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid file name");
                        }
                        downloadedFile = targetFile;
                        // If the file already exists, createNewFile leaves it alone and the
                        // FileOutputStream below truncates it, so re-importing the same title
                        // overwrites the earlier copy.
                        downloadedFile.createNewFile();

                        // await() blocks until Drive opens the contents, which is only allowed
                        // because this runs on the background thread.
                        DriveApi.DriveContentsResult googleDriveFileStreamResult = driveFile.open(activity.googleApiClient, DriveFile.MODE_READ_ONLY, null).await();

                        InputStream googleDriveFileStream = googleDriveFileStreamResult.getDriveContents().getInputStream();

                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                            try {
                                byte[] buf = new byte[4096];
                                int len;
                                // Copies the file in 4096-byte chunks until read returns -1 at end
                                // of stream.
                                while ((len = googleDriveFileStream.read(buf)) != -1) {
                                    fileOutputStream.write(buf, 0, len);
                                }
                            } finally {
                                // The nested finally blocks close the output stream first and then
                                // the Drive stream, even when the copy throws.
                                fileOutputStream.close();
                            }
                        } finally {
                            googleDriveFileStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            // Cleanup runs in order: notification, then map entry, then the
                            // partial file. If the failure happened before downloadedFile was
                            // assigned, delete throws here, but the first two steps have already
                            // run.
                            activity.notificationManager.cancel(notificationId);
                            activity.notificationIds.remove(uploadUuid);
                            downloadedFile.delete();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // A null result tells onPostExecute that the download failed, and "" tells
                        // it that it succeeded.
                        return null;
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (s == null) {
                        // By this point the catch block has already removed the notification, so a
                        // toast is the only feedback left.
                        Util.displayMessageToast("Something went wrong", activity.getApplicationContext());
                        return;
                    }

                    // Check file extension
                    if (Util.isDocument(fileName) && !fileName.endsWith(".csv")) {
                        if (!ConnectionUtil.isNetworkAvailable(activity)) {
                            Util.displayMessageToast(activity.getString(R.string.no_internet_connection), activity);
                        } else {
                            // Spaces become underscores, so "My Report.pdf" gives "My_Report.pdf".
                            // The multipart parts below still use the file's on-disk name.
                            activity.uploadFileName = downloadedFile.getName().replace(" ", "_");
                            activity.uploadFileTitle = activity.urlEncodeCheck(activity.uploadFileName);

                            RequestBody editFileBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadedFile.getAbsolutePath())), downloadedFile);
                            MultipartBody.Part uploadFileBodyPart = MultipartBody.Part.createFormData("fileUpload", downloadedFile.getName(), editFileBody);

                            RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), downloadedFile.getName());

                            // Type 0 (document) and the UUID are stored on the activity before the
                            // upload is queued, because the activity's onResponse reads them to
                            // cancel this notification and choose what to do next.
                            activity.uploadType = 0;
                            activity.uploadUuid = uploadUuid;
                            Call<ResponseBody> call = activity.apiInterface.uploadDocumentFileSimple(activity.companyId, activity.uploadFileTitle, uploadUuid, uploadFileBodyPart, title, "Bearer " + activity.accessToken);
                            // The "Downloading" notification stays up until the activity's
                            // onResponse removes it.
                            call.enqueue(activity);
                        }
                    } else if (Util.isMedia(fileName)) {
                        if (!ConnectionUtil.isNetworkAvailable(activity)) {

                            Util.displayMessageToast(activity.getString(R.string.no_internet_connection), activity);
                        } else {
                            activity.uploadFileName = downloadedFile.getName().replace(" ", "_");
                            activity.uploadFileTitle = activity.urlEncodeCheck(activity.uploadFileName);

                            RequestBody editFileBody = RequestBody.create(MediaType.parse(StringKt.getMimeType(downloadedFile.getAbsolutePath())), downloadedFile);
                            MultipartBody.Part uploadFileBodyPart = MultipartBody.Part.createFormData("fileUpload", downloadedFile.getName(), editFileBody);

                            RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), downloadedFile.getName());

                            // Type 1 marks a media upload for the activity's success handler.
                            activity.uploadType = 1;
                            activity.uploadUuid = uploadUuid;
                            Call<ResponseBody> call = activity.apiInterface.uploadDocumentMedia(activity.companyId, activity.uploadFileTitle, uploadUuid, uploadFileBodyPart, title, "Bearer " + activity.accessToken);
                            call.enqueue(activity);
                        }
                    } else if (fileName.endsWith(".csv")) {
                        try {
                            // Csv files are not uploaded: the notification and map entry are
                            // dropped and the downloaded copy stays on disk. If the entry is
                            // missing, unboxing the null id throws, and the catch swallows it.
                            activity.notificationManager.cancel(activity.notificationIds.get(uploadUuid));
                            activity.notificationIds.remove(uploadUuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Any other file type gets the same treatment: no upload, notification
                            // removed, local file kept.
                            activity.notificationManager.cancel(activity.notificationIds.get(uploadUuid));
                            activity.notificationIds.remove(uploadUuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            fileDownload.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
