/*
 * Gathers static helpers for an Android client: image scaling, EXIF rotation and Base64
 * conversion, date and duration formatting, file-type checks, geocoding, and snackbars, toasts and
 * dialogs. setUserInfoPref turns a login or profile JSON reply into preferences, SessionManager
 * entries and an App UserInfo. It stores the company id and access token encrypted through
 * setUpCompanyId and setUpToken, which rely on the static sessionManager that setUserInfoPref
 * assigns first, then starts background image downloads and dashboard broadcasts. clearSessionData
 * undoes that state; logout calls it for unauthorized or expired sessions, and the privacy-policy
 * Decline path calls it when the user confirms logging out. compressImage and getPreview both pick
 * their decode sample size through calculateInSampleSize and correct EXIF rotation before
 * returning.
 */
package com.beltara.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.beltara.Compressor.FileUtil;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.PhoneNumberKT;
import com.beltara.activities.PrivacyPolicyActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.interfaces.DisconnectInterface;
import com.beltara.models.OfficeAddress;
import com.beltara.models.UserInfo;
import com.beltara.services.Location;
import com.beltara.services.MessageService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Besides its static helpers, an instance serves as a Retrofit callback for a raw ResponseBody,
 * reporting the reply's message to the user or passing errors to printLog.
 */
public class Util implements Callback<ResponseBody> {

    /**
     * Shared by setUserInfoPref, clearSessionData, setUpCompanyId and setUpToken. The last two use
     * it without creating it, so it must already be assigned, as setUserInfoPref does before
     * calling them.
     */
    public static SessionManager sessionManager;
    private static final String TAG = Util.class.getSimpleName();
    /**
     * Set by updatePrivacyPolicy and by logout. The privacy sheet's click handlers and onResponse
     * cast it to Activity, so it must hold one whenever they run.
     */
    public static Context context;
    /**
     * Marker value copied into callBackId when the privacy-policy acceptance request is sent.
     */
    private static final int PRIVACY_POLICY_ID = 9999;
    /**
     * Keeps at most one privacy sheet alive; a new one is built only while this is null or its
     * owner Activity is destroyed, and showConfirmationPopUp dismisses it on logout.
     */
    private static BottomSheetDialog bottomSheetDialog;
    /**
     * Rebuilt from APIClient on every Accept click, then used to send the updatePrivacyPolicy
     * request.
     */
    private static APIInterface apiInterfaceWithDomain;
    private static int callBackId;


    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * It reads only outWidth and outHeight, so options may come from a bounds-only decode.
     * Example: a 2448x3264 image with request 612x816 has halves 1224x1632; these pass at 1 and at
     * 2, so the value doubles to 4. At 4 they shrink to 306x408 and fail, so 4 is returned and
     * decoding yields 612x816.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image that already fits both limits skips the loop and decodes at full size (sample
        // 1).
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Ends the local session. login_status is written as false rather than removed, and the listed
     * keys are deleted from the user_info and login_details preference files and from
     * SessionManager. The message service is shut down when it runs or is connected, and this
     * app's notifications are cancelled. Clearing a key twice, as happens for several
     * SessionManager keys here, has the same effect as clearing it once.
     */
    public static void clearSessionData(Context context) {

        // Replaces the shared static sessionManager with one bound to the given context.
        sessionManager = new SessionManager(context);

        PrefsUtil.insertUpdatePrefBoolean(context, "login_details", "login_status", false);
        PrefsUtil.removePref(context, "user_info", "user_id");
        PrefsUtil.removePref(context, "user_info", "company_id");
        PrefsUtil.removePref(context, "login_details", "company_id");
        PrefsUtil.removePref(context, "user_info", "access_code");
        PrefsUtil.removePref(context, "login_details", "face_recognition");
        PrefsUtil.removePref(context, "login_details", "base_image_ur");
        PrefsUtil.removePref(context, "user_info", "isBaseImageApproved");
        PrefsUtil.removePref(context, "user_info", "enable_hierarchy");
        PrefsUtil.removePref(context, "login_details", "comp_loc_access");
        sessionManager.clearPref("mqtt_live_url");
        sessionManager.clearPref("mqtt_live_username");
        sessionManager.clearPref("mqtt_live_password");
        sessionManager.clearPref("home_address");
        sessionManager.clearPref("homeLatLng");
        sessionManager.clearPref("work_location_type");
        sessionManager.clearPref("officeAddress");
        sessionManager.clearPref("isDefaultOfficeAddress");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("base_address");
        sessionManager.clearPref("lastCheckInOutAddress");
        sessionManager.clearPref("isLiveTracking");
        sessionManager.clearPref("isUserFlagged");
        sessionManager.clearPref("admin_number");
        sessionManager.clearPref("admin_email");
        sessionManager.clearPref("accessToken");
        sessionManager.clearPref("companyId");

        sessionManager.clearPref("encryptionMUNIV");
        sessionManager.clearPref("encryptionATIV");
        sessionManager.clearPref("encryptionCIIV");
        sessionManager.clearPref("encryptionMLUIV");
        sessionManager.clearPref("encryptionMQPIV");
        sessionManager.clearPref("status_transfer_ta");
        sessionManager.clearPref("isDeployed");


        // The service is stopped only inside onSuccess, after disconnectMQTT reports success; if
        // disconnecting fails, onError does nothing and the service keeps running.
        if (MessageService.isMessageServiceRunning || MessageService.isConnectedToServer) {
            MessageService.getInstance().disconnectMQTT(new DisconnectInterface() {
                @Override
                public void onSuccess() {
                    context.stopService(new Intent(context, MessageService.class));
                    printLog("MessageService", "StopService" + context);

                }

                @Override
                public void onError() {

                }
            });

        }
        // cancelAll removes every notification this app posted, so alerts from the ended session
        // do not stay in the shade.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    /**
     * Fits the image inside 612 wide by 816 tall, keeping its aspect ratio, applies its EXIF
     * rotation and saves it as a quality-80 JPEG. Pixels are read from the path that
     * getRealPathFromURI resolves, but the output is written to imageUri itself, and that same
     * string is returned. Memory errors while decoding or allocating are only printed. When no
     * scaled bitmap exists, the output stream is still opened and closed with nothing compressed
     * into it.
     */
    public static String compressImage(String imageUri, Context context) {
        String filePath = getRealPathFromURI(imageUri, context);
        Bitmap scaledBitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        if (actualHeight == -1 && actualWidth == -1) {// bounds could not be read, fall back to a default size
            actualHeight = 3264;
            actualWidth = 2448;
        }
        // Bounds of zero in both dimensions also fall back to 3264x2448; any other pair is kept as
        // read.
        if (actualHeight != 0 || actualWidth != 0) {
            actualHeight = actualHeight;
            actualWidth = actualWidth;
        } else {
            actualHeight = 3264;
            actualWidth = 2448;

        }
        // Examples with width x height: 2000x4000 has ratio 0.5, below 0.75, so the height is
        // capped at 816 and the width becomes 0.204*2000 = 408. 2000x1000 has ratio 2, so the
        // width is capped at 612 and the height becomes 0.306*1000 = 306. 2448x3264 matches 0.75
        // exactly and becomes 612x816.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;//0.75f

        // An image already inside the box keeps its size; only resampling, EXIF rotation and
        // recompression apply.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        Matrix scaleMatrix;
        float ratioX;
        float ratioY;
        float middleX;
        float middleY;
        // The sample size is chosen against the target size, so the real decode below loads a
        // power-of-two reduction instead of the full image. inPurgeable and inInputShareable are
        // deprecated flags that recent platform versions ignore.
        options.inSampleSize = Util.calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder to use while reading the file.
        options.inTempStorage = new byte[16 * 1024];
        try {

            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            // Allocates a canvas of exactly the target size; ARGB_8888 uses 4 bytes per pixel, so
            // 612x816 needs about 2 MB.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            scaledBitmap = null;

        }
        if (scaledBitmap != null) {

            // After the decode, outWidth and outHeight hold the sampled bitmap's size, so these
            // ratios scale it onto the target around the centre. In the 2448x3264 case the
            // sample-4 decode is already 612x816, the ratios are 1.0 and it is drawn unchanged.
            // The draw offsets centre the bitmap before the matrix scales it.
            ratioX = actualWidth / (float) options.outWidth;
            ratioY = actualHeight / (float) options.outHeight;
            middleX = actualWidth / 2.0f;
            middleY = actualHeight / 2.0f;
            scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f, middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        ExifInterface exif;
        try {

            exif = new ExifInterface(filePath);
            // Rotation happens after scaling, so at 90 or 270 degrees the written image is 816
            // wide and 612 tall. Any other tag, including the mirrored ones, leaves the matrix as
            // identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            printLog("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                printLog("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                printLog("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                printLog("EXIF", "Exif: " + orientation);
            }
            if (scaledBitmap != null) {
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out;

        try {

            out = new FileOutputStream(imageUri);
            if (scaledBitmap != null) {
                // Always JPEG at quality 80, whatever the source format was.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageUri;
    }



    /**
     * Converts a millisecond span to whole hours and drops the remainder: 5,400,000 ms (90
     * minutes) gives 1, and anything under 3,600,000 gives 0.
     */
    public static long differenceBetweenTwoTime(long timeInMiles) {
        return timeInMiles / (1000 * 60 * 60);
    }

    /**
     * onCreateActionMode returns false, so the selection action mode never starts and its copy,
     * cut and paste toolbar does not appear for text selected in this field.
     */
    public static void disableCopyPaste(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    /**
     * The snackbar is anchored to the activity's android.R.id.content view, so the layout must be
     * attached. Its text view is found through the Material snackbar_text id, turned white and
     * centred over the appbar_color background.
     */
    public static void displayMessage(String message, Activity activity) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.drawable.appbar_color);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    /**
     * Short, centred toast; unlike displayMessage it works from any Context, not only an Activity.
     */
    public static void displayMessageToast(String message, Context context) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Reads the EXIF orientation from the URI's path, so it suits file-path URIs. Returns the
     * input bitmap itself when the tag is missing or undefined, and a rotated bitmap for the three
     * rotation tags. Other tags, such as normal, go through createBitmap with 0 degrees. Returns
     * null when the path is null or when reading or rotating throws.
     */
    public static Bitmap getRotatedBitmap(Uri capturedImageUri, Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        try {
            if (capturedImageUri.getPath() != null) {
                ExifInterface exif = new ExifInterface(capturedImageUri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                int rotate = exifToDegrees(orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                    return bitmap;
                }
                matrix.postRotate(rotate);
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    public static boolean isValidEmail(String target) {

        Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

        return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and rewrites it as "dd MMM yyyy hh:mm a" in the
     * device's default zone, with the month name and AM/PM marker taken from the default locale.
     * On a device at UTC+05:30, 18:45 UTC comes out as 12:15 AM on the next day. Unparseable or
     * null input is printed and gives an empty string.
     */
    public static String convertToCurrentTimeZone(String date) {
        SimpleDateFormat dateFormatInput;
        SimpleDateFormat dateFormatOutput;
        Date myDate = null;
        String finalDate = "";

        try {
            dateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatInput.setTimeZone(TimeZone.getTimeZone("UTC"));
            myDate = dateFormatInput.parse(date);
            dateFormatOutput = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault());
            dateFormatOutput.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
            finalDate = dateFormatOutput.format(myDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalDate;
    }

    /**
     * context must be an AppCompatActivity because of the cast. The focused view's window token
     * identifies the window whose keyboard is closed, and without a focused view nothing happens.
     * HIDE_NOT_ALWAYS leaves open a keyboard that the user showed explicitly.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = ((AppCompatActivity) context).getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Applies a login or profile reply to local state. Optional top-level keys go to
     * SessionManager or PrefsUtil as each one appears, the "data" object fills a UserInfo handed
     * to the App, default office addresses are stored, and two event types are broadcast to the
     * dashboard. Returns false when any step throws, and writes made before the failure stay.
     * strCompanyId is replaced by the stored id once the user fields are read; otherwise the
     * argument is kept.
     */
    public static boolean setUserInfoPref(Context context, String response, String strCompanyId, String type, String broadcastCompanyId) {
        boolean isSuccess = true;
        App mContext;

        try {
            // Must come before the setUpToken and setUpCompanyId calls below, which use this
            // static field.
            sessionManager = new SessionManager(context);
            JSONObject jsonObject = new JSONObject(response);
            UserInfo userInfo = new UserInfo();
            // The application object must be an App, or the cast throws and the method returns
            // false.
            mContext = (App) context.getApplicationContext();

            String baseUrl = "";
            String userProfileUrl = "";
            String lastUploadImageBase = "";
            if (jsonObject.has("disableAutobroadcasting")) {
                sessionManager.setDisableAutoBroadCasting(jsonObject.getBoolean("disableAutobroadcasting"));
            }
            if (jsonObject.has("allowCallMerging")) {
                sessionManager.setAllowCallMerging(jsonObject.getBoolean("allowCallMerging"));
            }
            if (jsonObject.has("faceRecognition")) {
                PrefsUtil.insertUpdatePrefString(context, "login_details", "face_recognition", String.valueOf(jsonObject.get("faceRecognition")));
            }
            // baseImageUrl, userProfileUrl and lastApprovedBaseImageUrl all write the same
            // base_image_ur key in this order, so when several appear the last one present is what
            // stays stored. Each URL is also kept in a local for the downloads further down.
            if (jsonObject.has("baseImageUrl")) {
                baseUrl = String.valueOf(jsonObject.get("baseImageUrl"));
                PrefsUtil.insertUpdatePrefString(context, "login_details", "base_image_ur", String.valueOf(jsonObject.get("baseImageUrl")));
            }
            //get dp_photo url
            if (jsonObject.has("userProfileUrl")) {
                userProfileUrl = String.valueOf(jsonObject.get("userProfileUrl"));
                PrefsUtil.insertUpdatePrefString(context, "login_details", "base_image_ur", String.valueOf(jsonObject.get("userProfileUrl")));
            }
            // The approved-image URL is also recorded as the UserInfo base-image-approval value;
            // an isBaseImageApproved key read later replaces it.
            if (jsonObject.has("lastApprovedBaseImageUrl")) {
                lastUploadImageBase = String.valueOf(jsonObject.get("lastApprovedBaseImageUrl"));
                PrefsUtil.insertUpdatePrefString(context, "login_details", "base_image_ur", String.valueOf(jsonObject.get("lastApprovedBaseImageUrl")));
                userInfo.setIsBaseImageApproved(lastUploadImageBase);
            }

            if (jsonObject.has("userCanEditProfile")) {
                sessionManager.setUserCanEditProfile(jsonObject.getBoolean("userCanEditProfile"));
            }
            if (jsonObject.has("isAllowToCreateGroup")) {
                PrefsUtil.insertUpdatePrefBoolean(context, "user_info", "allowed_create_grp", jsonObject.getBoolean("isAllowToCreateGroup"));
                userInfo.setAllowToCreateGroup(jsonObject.getBoolean("isAllowToCreateGroup"));
            }
            if (jsonObject.has("isUserReportingManager")) {
                sessionManager.setIsUserReportingManager(jsonObject.getBoolean("isUserReportingManager"));
            }
            if (jsonObject.has("enableHierarchy")) {
                PrefsUtil.insertUpdatePrefString(context, "user_info", "enable_hierarchy", String.valueOf(jsonObject.get("enableHierarchy")));
            }
            if (jsonObject.has("isAutoCheckout")) {
                sessionManager.setAutoCheckout(jsonObject.getBoolean("isAutoCheckout"));
            }
            if (jsonObject.has("individualChatStatus")) {
                sessionManager.setIndividualChatStatus(jsonObject.getBoolean("individualChatStatus"));
            }
            if (jsonObject.has("isLiveTracking")) {
                sessionManager.setLiveTracking(jsonObject.getBoolean("isLiveTracking"));
            }
            if (jsonObject.has("isUserFlagged")) {
                sessionManager.setFalggedUser(jsonObject.getBoolean("isUserFlagged"));
            }
            if (jsonObject.has("workLocationType")) {
                sessionManager.setWorkLocationType(jsonObject.getString("workLocationType"));
            }
            if (jsonObject.has("supportAdminMobile")) {
                sessionManager.setAdminNumber(jsonObject.getString("supportAdminMobile"));
            }
            if (jsonObject.has("isScreenShotEnable")) {
                sessionManager.setScreenshotEnabled(jsonObject.getBoolean("isScreenShotEnable"));
            }
            if (jsonObject.has("supportAdminEmail")) {
                sessionManager.setAdminEmail(jsonObject.getString("supportAdminEmail"));
            }
            if (jsonObject.has("isAllowToInviteUsers")) {
                PrefsUtil.insertUpdatePrefBoolean(context, "user_info", "allowed_invite_users", jsonObject.getBoolean("isAllowToInviteUsers"));
                userInfo.setAllowToInviteUsers(jsonObject.getBoolean("isAllowToInviteUsers"));
            }
            if (jsonObject.has("isAllowToUploadLead")) {
                PrefsUtil.insertUpdatePrefBoolean(context, "user_info", "allowed_upload_lead", jsonObject.getBoolean("isAllowToUploadLead"));
                userInfo.setAllowToUploadLead(jsonObject.getBoolean("isAllowToUploadLead"));
            }
            if (jsonObject.has("invitedBy")) {
                PrefsUtil.insertUpdatePrefString(context, "user_info", "invited_by", jsonObject.getString("invitedBy"));
                userInfo.setInvitedBy(jsonObject.getString("invitedBy"));
            }
            if (jsonObject.has("isBaseImageApproved")) {
                PrefsUtil.insertUpdatePrefString(context, "user_info", "isBaseImageApproved", jsonObject.getString("isBaseImageApproved"));
                userInfo.setIsBaseImageApproved(jsonObject.getString("isBaseImageApproved"));
            }
            // setUpToken stores the token encrypted through the static sessionManager; its return
            // value is not used here.
            if (jsonObject.has("accessToken")) {
                setUpToken(jsonObject.getString("accessToken"));
                userInfo.setAccessToken(jsonObject.getString("accessToken"));
            }
            if (jsonObject.has("clientId")) {
                PrefsUtil.insertUpdatePrefString(context, "user_info", "client_id", jsonObject.getString("clientId"));
                userInfo.setClientId(jsonObject.getString("clientId"));
            }
            if (jsonObject.has("invitedUserCount")) {
                PrefsUtil.insertUpdatePrefInt(context, "user_info", "invited_user_count", jsonObject.getInt("invitedUserCount"));
                userInfo.setInvitedUserCount(jsonObject.getInt("invitedUserCount"));
            }
            if (jsonObject.has("companyCount")) {
                PrefsUtil.insertUpdatePrefInt(context, "user_info", "company_count", jsonObject.getInt("companyCount"));
                userInfo.setCompanyCount(jsonObject.getInt("companyCount"));
            }
            if (jsonObject.has("isPlanExpired")) {
                userInfo.setPlanExpired(jsonObject.getBoolean("isPlanExpired"));
                sessionManager.setPlanExpired(jsonObject.getBoolean("isPlanExpired"));
            }
            if (jsonObject.has("transferRoleStatus")) {
                sessionManager.setTransferTAStatus(jsonObject.getString("transferRoleStatus"));
            }
            if (jsonObject.has("planName")) {
                userInfo.setPlanName(jsonObject.getString("planName"));
                sessionManager.setPlanName(jsonObject.getString("planName"));
            }
            if (jsonObject.has("enableGallery")) {
                sessionManager.setTeamGalleryOption(jsonObject.getBoolean("enableGallery"));
            }
            // getJSONObject throws when "data" is missing or not an object, which ends the method
            // with false before office addresses or events are handled.
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Eight keys are checked, but CompanyName, CompanyLogo, BackgroundImage and the
            // top-level userProfileUrl are also read with getString, so a reply lacking any of
            // them throws inside this block and the method returns false. When the check fails,
            // the user fields are skipped and processing continues with the office addresses.
            if (dataObject.has("UserId") && dataObject.has("EmailId") && dataObject.has("CompanyId") && dataObject.has("UserName") && dataObject.has("MobileCountryCode") && dataObject.has("RoleId") && dataObject.has("MobileNo") && dataObject.has("Designation")) {


                userInfo.setUserId(dataObject.getString("UserId"));
                userInfo.setRoleId(dataObject.getString("RoleId"));
                userInfo.setMobileCountryCode(dataObject.getString("MobileCountryCode"));
                userInfo.setUserName(dataObject.getString("UserName"));
                userInfo.setCompanyId(dataObject.getString("CompanyId"));
                userInfo.setEmailId(dataObject.getString("EmailId"));
                userInfo.setMobileNo(dataObject.getString("MobileNo"));
                userInfo.setDesignation(dataObject.getString("Designation"));
                userInfo.setCompanyName(dataObject.getString("CompanyName"));
                userInfo.setCompanyLogo(dataObject.getString("CompanyLogo"));
                userInfo.setBackgroundImage(dataObject.getString("BackgroundImage"));


                // The App receives the filled UserInfo before the same values are written to the
                // user_info preferences.
                mContext.updateUserInfo(userInfo);

                PrefsUtil.insertUpdatePrefString(context, "user_info", "dp_photo", jsonObject.getString("userProfileUrl"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "user_id", dataObject.getString("UserId"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "role_id", dataObject.getString("RoleId"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "mobile_country_code", dataObject.getString("MobileCountryCode"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "user_name", dataObject.getString("UserName"));

                // strCompanyId now holds what setUpCompanyId returns: the id decrypted from
                // storage above LOLLIPOP_MR1, the raw id otherwise, or an empty string when
                // storing fails. The downloads, dashboard update and event checks below all use
                // this value.
                strCompanyId = setUpCompanyId(dataObject.getString("CompanyId"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "email_id", dataObject.getString("EmailId"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "mobile_no", dataObject.getString("MobileNo"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "designation", dataObject.getString("Designation"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "company_name", dataObject.getString("CompanyName"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "company_logo", dataObject.getString("CompanyLogo"));
                PrefsUtil.insertUpdatePrefString(context, "user_info", "company_background", dataObject.getString("BackgroundImage"));


                // Each download starts only for a URL present in the reply. The calls start
                // AsyncTasks and return at once, so the image files appear later.
                if (!"".equals(baseUrl)) {
                    downloadBaseImage(context, baseUrl, strCompanyId);
                }
                if (!"".equals(userProfileUrl)) {
                    downloadDpImage(context, userProfileUrl, strCompanyId);
                }
                if (!"".equals(lastUploadImageBase)) {
                    downloadLastApprovedImage(context, lastUploadImageBase, strCompanyId);
                }
                // A non-empty user preference wins over the team one; with neither, "group" is
                // passed, which updateSpinnerItem maps to filter 0.
                if (jsonObject.has("dashboardPreferenceUser") && !jsonObject.getString("dashboardPreferenceUser").equals("")) {
                    updateSpinnerItem(context, jsonObject.getString("dashboardPreferenceUser"), dataObject.getString("CompanyId"), strCompanyId);
                } else if (jsonObject.has("dashboardPreferenceTeam") && !jsonObject.getString("dashboardPreferenceTeam").equals("")) {
                    updateSpinnerItem(context, jsonObject.getString("dashboardPreferenceTeam"), dataObject.getString("CompanyId"), strCompanyId);
                } else {
                    updateSpinnerItem(context, "group", dataObject.getString("CompanyId"), strCompanyId);
                }
                // "pending" marks the user as pending, "approved" stores an empty status, and any
                // other value leaves the stored status as it was.
                if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("UserApprovedStatus")) {
                    if (jsonObject.getJSONObject("data").getString("UserApprovedStatus").equals("pending")) {
                        sessionManager.setUserStatus("pending");
                    } else if (jsonObject.getJSONObject("data").getString("UserApprovedStatus").equals("approved")) {
                        sessionManager.setUserStatus("");


                    }

                }

            }
            // A missing or non-array officeAddress stores null as the base office address. A JSON
            // null arrives as JSONObject.NULL, fails the JSONArray test and also stores null.
            if ( jsonObject.has("officeAddress") && !(jsonObject.get("officeAddress") == null) && jsonObject.get("officeAddress") instanceof JSONArray) {

                JSONArray officeAddress = jsonObject.getJSONArray("officeAddress");

                if (officeAddress != null) {

                    List<OfficeAddress> officeSetAddress = new ArrayList<>();

                    // Only entries whose isDefault is true are copied. getBoolean throws when an
                    // entry lacks isDefault or holds something other than a boolean or
                    // "true"/"false", which ends the method with false. The growing list is saved
                    // after each default entry, so several defaults are all stored; with no
                    // default at all, the previously stored base office address is left unchanged.
                    for (int index = 0; officeAddress.length() > index; index++) {

                        if (officeAddress.getJSONObject(index).getBoolean("isDefault")) {

                            OfficeAddress officeAddress1 = new OfficeAddress();

                            // Each field is copied only when present as a string (isDefault also as a
                            // boolean). Other types leave that field unset.
                            if (officeAddress.getJSONObject(index).has("branchName") && officeAddress.getJSONObject(index).get("branchName") instanceof String) {

                                officeAddress1.setBranchName(officeAddress.getJSONObject(index).getString("branchName"));

                            }

                            if (officeAddress.getJSONObject(index).has("addressId") && officeAddress.getJSONObject(index).get("addressId") instanceof String) {

                                officeAddress1.setAddressId(officeAddress.getJSONObject(index).getString("addressId"));

                            }
                            if (officeAddress.getJSONObject(index).has("officeName") && officeAddress.getJSONObject(index).get("officeName") instanceof String) {

                                officeAddress1.setOfficeName(officeAddress.getJSONObject(index).getString("officeName"));

                            }
                            if (officeAddress.getJSONObject(index).has("address") && officeAddress.getJSONObject(index).get("address") instanceof String) {

                                officeAddress1.setAddress(officeAddress.getJSONObject(index).getString("address"));

                            }
                            if (officeAddress.getJSONObject(index).has("isDefault") && (officeAddress.getJSONObject(index).get("isDefault") instanceof Boolean || officeAddress.getJSONObject(index).get("isDefault") instanceof String)) {

                                officeAddress1.setIsDefault(officeAddress.getJSONObject(index).getBoolean("isDefault"));

                            }
                            if (officeAddress.getJSONObject(index).has("locality") && officeAddress.getJSONObject(index).get("locality") instanceof String) {

                                officeAddress1.setLocality(officeAddress.getJSONObject(index).getString("locality"));

                            }
                            if (officeAddress.getJSONObject(index).has("state") && officeAddress.getJSONObject(index).get("state") instanceof String) {

                                officeAddress1.setState(officeAddress.getJSONObject(index).getString("state"));

                            }
                            if (officeAddress.getJSONObject(index).has("city") && officeAddress.getJSONObject(index).get("city") instanceof String) {

                                officeAddress1.setCity(officeAddress.getJSONObject(index).getString("city"));

                            }
                            if (officeAddress.getJSONObject(index).has("country") && officeAddress.getJSONObject(index).get("country") instanceof String) {

                                officeAddress1.setCountry(officeAddress.getJSONObject(index).getString("country"));

                            }
                            if (officeAddress.getJSONObject(index).has("pinCode") && officeAddress.getJSONObject(index).get("pinCode") instanceof String) {

                                officeAddress1.setPinCode(officeAddress.getJSONObject(index).getString("pinCode"));

                            }
                            // Values are read with getDouble, so numeric strings convert too. The
                            // same list is set again after each element, and an empty array leaves
                            // the coordinate unset.
                            if (officeAddress.getJSONObject(index).has("coordinates") && officeAddress.getJSONObject(index).get("coordinates") instanceof JSONArray) {

                                JSONArray coordinates = officeAddress.getJSONObject(index).getJSONArray("coordinates");
                                ArrayList<Double> coordinate = new ArrayList<>();
                                for (int coords = 0; coords < coordinates.length(); coords++) {

                                    coordinate.add(coordinates.getDouble(coords));
                                    officeAddress1.setCoordinate(coordinate);
                                }

                            }
                            officeSetAddress.add(officeAddress1);
                            sessionManager.setBaseOfficeAddress(officeSetAddress);
                        }
                    }

                }
                else {
                    sessionManager.setBaseOfficeAddress(null);
                }

            } else {
                sessionManager.setBaseOfficeAddress(null);

            }


            // Both event names are compared ignoring case. For either one, a matching company id
            // turns on the notification flag, and the dashboard broadcast is sent only while
            // DashBoardActivity.isActivityVisible is true. Here a null broadcastCompanyId throws
            // and the method returns false.
            if ("UPDATE_USER_PROFILE_EVENT".equalsIgnoreCase(type)) {
                if (broadcastCompanyId.equals(strCompanyId)) {
                    sessionManager.setIsShowNotification(Boolean.TRUE);
                }
                if (broadcastCompanyId.equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                    intent.putExtra("type", "UPDATE_USER_PROFILE_EVENT");
                    context.sendBroadcast(intent);
                }
            } else if ("PROCCESSED".equalsIgnoreCase(type)) {

                if (broadcastCompanyId.equals(strCompanyId)) {
                    sessionManager.setIsShowNotification(Boolean.TRUE);
                }
                if (broadcastCompanyId.equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
                    Intent intent = new Intent("DASHBOARD_ACTIVITY");
                    intent.putExtra("type", "PROCCESSED");
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }


    /**
     * Maps the preference name, ignoring case, to 1 for task, 2 for form, 3 for lead, and 0 for
     * anything else such as "group". The number is written to both the settings preference file
     * and SessionManager. The dashboard is told to refresh only when the reply's company id equals
     * strCompanyId and the dashboard is visible, so an empty strCompanyId from a failed
     * setUpCompanyId sends nothing.
     */
    private static void updateSpinnerItem(Context context, String dashboardFilter, String companyId, String strCompanyId) {
        SessionManager mSessionManager;
        mSessionManager = new SessionManager(context);
        int filter = 0;

        if (dashboardFilter.equalsIgnoreCase("task")) {
            filter = 1;
        } else if (dashboardFilter.equalsIgnoreCase("form")) {
            filter = 2;
        } else if (dashboardFilter.equalsIgnoreCase("Lead")) {
            filter = 3;
        }

        switch (filter) {
            case 0:
                //GROUP
                PrefsUtil.insertUpdatePrefInt(context, "settings", "dashboard_filter", 0);
                mSessionManager.setDashboardFilter(0);
                break;
            case 1:
                //TASK
                PrefsUtil.insertUpdatePrefInt(context, "settings", "dashboard_filter", 1);
                mSessionManager.setDashboardFilter(1);
                break;
            case 2:
                //FORM
                PrefsUtil.insertUpdatePrefInt(context, "settings", "dashboard_filter", 2);
                mSessionManager.setDashboardFilter(2);
                break;
            case 3:
                //LEAD
                PrefsUtil.insertUpdatePrefInt(context, "settings", "dashboard_filter", 3);
                mSessionManager.setDashboardFilter(3);
                break;
        }

        if (companyId.equals(strCompanyId) && DashBoardActivity.isActivityVisible) {
            Intent intent = new Intent("DASHBOARD_ACTIVITY");
            intent.putExtra("type", "UPDATE_DASHBOARD_PREFERENCE");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Above LOLLIPOP_MR1, encrypts the id under the alias "companyId" and stores the ciphertext
     * and IV through the static sessionManager. It then reads both back, decodes them from Base64
     * and decrypts them, so the returned id comes from the stored copy rather than from the
     * argument. Lower versions store null ciphertext and IV alongside the plain id and return the
     * id unchanged. Any exception gives an empty string.
     */
    private static String setUpCompanyId(String companyId) {
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                EnCryptor encryptor = new EnCryptor();
                DeCryptor decryptor = new DeCryptor();

                byte[] encryptedText = encryptor.encryptText("companyId", companyId);
                byte[] encryptionIv = encryptor.getIv();
                sessionManager.setCompanyId(encryptedText, companyId);
                sessionManager.setCompanyIdIV(encryptionIv, companyId);
                return decryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                sessionManager.setCompanyId(null, companyId);
                sessionManager.setCompanyIdIV(null, companyId);
                return companyId;
            }



        } catch (Exception ex) {
        }
        printLog(TAG, "Exception");
        return "";
    }

    /**
     * Same store-then-decrypt sequence as setUpCompanyId, under the alias "accessToken" and the
     * access-token session entries. Returns the decrypted token, the raw token on older versions,
     * or an empty string on any exception.
     */
    private static String setUpToken(String accessToken) {
        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                EnCryptor encryptor = new EnCryptor();
                DeCryptor decryptor = new DeCryptor();

                byte[] encryptedText = encryptor.encryptText("accessToken", accessToken);
                byte[] encryptionIv = encryptor.getIv();
                sessionManager.setAccessToken(encryptedText, accessToken);
                sessionManager.setAccessTokenIV(encryptionIv, accessToken);
                return decryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
            } else {
                sessionManager.setAccessToken(null, accessToken);
                sessionManager.setAccessTokenIV(null, accessToken);
                return accessToken;
            }



        } catch (Exception ex) {
        }
        printLog(TAG, "Exception");
        return "";
    }


    /**
     * Deletes the app's internal cache directory and everything in it. An exception from
     * deleteDir, for example when listing a directory fails, is only printed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. It stops
     * at the first child that cannot be removed and returns false, leaving that child and any
     * later ones in place. A null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Current time in milliseconds since the Unix epoch, boxed as Long.
     */
    public static Long epochTime() {
        java.util.Date date = new java.util.Date();
        return date.getTime();
    }

    /**
     * Maps only the three pure rotation tags; normal, undefined and the mirrored orientations all
     * give 0 degrees.
     */
    private static int exifToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    //below method is used to display media files with their document types
    public static int documentType(String url, boolean isMessageSeen) {
        // Matches by suffix of the lowercased URL, so upper-case names match, but a URL that ends
        // in a query string does not. Each known type has an enabled icon for seen messages and a
        // disabled one otherwise. .csv and other extensions get the generic document icon whatever
        // isMessageSeen is.
        String urlPath = url.toLowerCase();
        int mResourceId;
        if (urlPath.endsWith(".doc") || urlPath.endsWith(".docx")) {
            if (isMessageSeen)
                mResourceId = R.mipmap.word;
            else
                mResourceId = R.mipmap.word_disabled;
        } else if (urlPath.endsWith(".ppt") || urlPath.endsWith(".pptx")) {
            if (isMessageSeen)
                mResourceId = R.mipmap.ppt;
            else
                mResourceId = R.mipmap.ppt_disabled;
        } else if (urlPath.endsWith(".xls") || urlPath.endsWith(".xlsx")) {
            if (isMessageSeen)
                mResourceId = R.mipmap.excel;
            else
                mResourceId = R.mipmap.excel_disabled;
        } else if (urlPath.endsWith(".pdf")) {
            if (isMessageSeen)
                mResourceId = R.mipmap.pdf;
            else mResourceId = R.mipmap.pdf_disabled;
        } else {
            mResourceId = R.mipmap.document;
        }

        return mResourceId;
    }

    /**
     * Leaves out only the leading zero parts. Example: 3725000 ms gives "1hr 2min 5sec", 65000 ms
     * gives "1min 5sec" and 120000 ms gives "2min 0sec".
     */
    public static String time(long milliseconds) {
        String finalTime;
        // The cast applies to milliseconds before the division, so inputs must fit in an int, up
        // to about 24.8 days, for the parts to be right.
        int seconds = (int) milliseconds / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        // Reduces minutes and seconds to what remains within the hour and the minute: 3,725,000 ms
        // is 3725 s, 62 min and 1 h, leaving 2 min and 3725 - 3600 - 120 = 5 s.
        minutes = minutes - (hours * 60);
        seconds = seconds - (hours * 3600) - (minutes * 60);
        if (hours != 0) {
            finalTime = hours + "hr " + minutes + "min " + seconds + "sec";
        } else if (minutes != 0) {
            finalTime = minutes + "min " + seconds + "sec";
        } else {
            finalTime = seconds + "sec";
        }

        return finalTime;
    }

    /**
     * Same split as time, always printed as hours followed by two-digit minutes and seconds:
     * 3,725,000 ms gives "1:02:05" and 65,000 ms gives "0:01:05". Hours do not wrap at 24, and
     * digits follow the default locale. The input is narrowed to int first, as in time.
     */
    public static String timer(long milliseconds) {
        int seconds = (int) milliseconds / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes - (hours * 60);
        seconds = seconds - (hours * 3600) - (minutes * 60);
        return String.format(Locale.getDefault(), "%d:%02d:%02d",
                hours, minutes, seconds);
    }

    public static void printLog(String TAG, String msg) {
    }

    /**
     * cont must be an Activity, because it is cast for inflation, snackbars and the request
     * callback; any other context (a service's) shows nothing and is not kept. The Activity is
     * kept in the static context field that onResponse uses to show the server's reply.
     */
    public static void updatePrivacyPolicy(Context cont, String response) {
        if (!(cont instanceof Activity)) {
            return;
        }
        context = cont;
        try {
            SessionManager sessionManager = new SessionManager(context);
            String companyId;
            // The company id is decrypted up front, or read as stored on older versions. The
            // Accept handler captures it, so the request carries the id stored when this reply
            // arrived.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                DeCryptor decryptor = new DeCryptor();
                companyId = decryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                companyId = sessionManager.getCompanyId();
            }
            JSONObject jsonObject = new JSONObject(response);
            // Only a message equal to the privacy_policy_msg string, ignoring case, opens the
            // sheet; any other reply is ignored. A missing message or fromEffectedDate key throws
            // and reaches only printLog.
            if (jsonObject.getString("message").equalsIgnoreCase(context.getString(R.string.privacy_policy_msg))) {
                String date = "";

                date = jsonObject.getString("fromEffectedDate");

                // bottomSheetDialog is assigned here and cleared when the sheet is dismissed, or
                // replaced once its activity is destroyed without dismissing it (e.g. closed by a
                // logout), so a later privacy-policy reply shows the sheet again.
                if (bottomSheetDialog == null || bottomSheetDialog.getOwnerActivity().isDestroyed()) {
                    bottomSheetDialog = new BottomSheetDialog(context);
                    bottomSheetDialog.setOwnerActivity((Activity) context);
                    bottomSheetDialog.setOnDismissListener(d -> bottomSheetDialog = null);
                    View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);

                    bottomSheetDialog.setContentView(view);
                    bottomSheetDialog.setCancelable(false);
                    // The sheet is shown before its text and buttons are filled in. Because it
                    // cannot be cancelled, it closes only through Accept or through logout from
                    // the Decline confirmation.
                    bottomSheetDialog.show();
                    Button accept = view.findViewById(R.id.btn_accept);
                    Button decline = view.findViewById(R.id.btn_decline);
                    TextView policy = view.findViewById(R.id.txt_pp_content);
                    TextView readPolicy = view.findViewById(R.id.txt_read_pp);
                    String content1 = context.getString(R.string.txt_pp_content1);
                    String content2 = context.getString(R.string.txt_pp_content2);
                    // The effective date from the reply is placed between the two resource
                    // sentences.
                    String pp = content1 + " " + date + ". " + content2;
                    policy.setText(pp);
                    String readPrivacy = context.getString(R.string.txt_read_pp);
                    Spannable spannable = new SpannableString(readPrivacy);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                            context.startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(context.getResources().getColor(R.color.colorAccent));
                        }
                    };
                    // The clickable span runs from index 23 up to, but not including, the last
                    // character, so txt_read_pp must be longer than 23 characters or setSpan
                    // throws. Tapping it opens PrivacyPolicyActivity, drawn in colorAccent without
                    // underline.
                    int startIndex = 23;
                    int endIndex = spannable.length() - 1;
                    spannable.setSpan(clickableSpan, startIndex, endIndex, 0);
                    readPolicy.setText(spannable);
                    readPolicy.setMovementMethod(LinkMovementMethod.getInstance());

                    // Dismisses the sheet first, which also clears bottomSheetDialog through the
                    // dismiss listener, then posts userId and companyId as JSON when the network
                    // is available. The Activity itself is passed as the Retrofit callback, so it
                    // must implement Callback; otherwise the cast throws and the exception is only
                    // printed. Offline, a snackbar reports it and the sheet returns only with
                    // another matching reply.
                    accept.setOnClickListener(v -> {
                        try {
                            bottomSheetDialog.dismiss();

                            if (!ConnectionUtil.isNetworkAvailable(context)) {
                                displayMessage(context.getString(R.string.no_internet_connection), (Activity) context);
                            } else {
                                apiInterfaceWithDomain = APIClient.createServerRetrofit(context).create(APIInterface.class);
                                JSONObject jsonObject1 = new JSONObject();

                                jsonObject1.put("userId", PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                                jsonObject1.put("companyId", companyId);

                                callBackId = PRIVACY_POLICY_ID;

                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject1.toString());
                                apiInterfaceWithDomain.updatePrivacyPolicy(companyId, body).enqueue((Callback) context);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                    });

                    // Decline leaves the sheet open and asks for confirmation; confirming logs the
                    // user out.
                    decline.setOnClickListener(v -> {
                        showConfirmationPopUp(context);

                    });


                }
            }
        } catch (Exception e) {

            printLog(TAG, "Exception : " + e.getMessage());
        }

    }

    /**
     * context must be an Activity, and nothing is shown while it is finishing. Logout dismisses
     * the privacy sheet, clears the session, starts PhoneNumberKT in a new cleared task with
     * mComing set to "Session Expired", and finishes this Activity. Cancel only closes the dialog,
     * so the sheet stays up.
     */
    private static void showConfirmationPopUp(Context context) {
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
            builder.setMessage(context.getString(R.string.confirmation_pop_msg))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.logout), (dialog, id) -> {
                        bottomSheetDialog.dismiss();
                        clearSessionData(context);
                        Intent intent = new Intent(context, PhoneNumberKT.class);
                        intent.putExtra("mComing", "Session Expired");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                        dialog.dismiss();
                    })
                    .setNegativeButton(context.getString(R.string.Cancel), (dialog, id) -> dialog.dismiss());

            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Network and conversion failures go only to printLog; the user sees nothing.
     */
    @Override
    @EverythingIsNonNull
    public void onFailure(Call<ResponseBody> call, Throwable e) {

        printLog(TAG, "Exception : " + e.getMessage());
    }

    /**
     * On HTTP 200 the body is read once, parsed as JSON, and its message is shown in a snackbar on
     * the static context, which must still be an Activity with a content view. Other status codes
     * only pass the error body to printLog. A parse error or missing message is printed.
     */
    @Override
    @EverythingIsNonNull

    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        try {
            if (response.code() == 200) {
                if (response.body() != null) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    displayMessage(jsonObject.getString("message"), (Activity) context);
                }
            } else {

                if (response.errorBody() != null) {
                    printLog(TAG, "Error : " + response.errorBody().string());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a label with an icon resource id. toString returns the label, so adapters that display
     * items through toString show the text. The constructor unboxes icon, so a null icon throws.
     */
    public static class Item {
        public final String text;
        public final int icon;

        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @NotNull
        @Override
        public String toString() {
            return text;
        }

    }

    /**
     * Downloads and decodes the image on AsyncTask's background thread through a connection
     * wrapped by Firebase Performance Monitoring. On the main thread it then replaces the company
     * and user's base image file, located by FileUtil, with a quality-90 JPEG. A failed download
     * or decode leaves any existing file untouched, and a failed write deletes the partial file.
     * The user id is read when the download finishes, not when it starts.
     */
    public static void downloadBaseImage(Context context, String imagePath, String strCompanyId) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {

                    URL url = new URL(imagePath.trim());
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    try (InputStream inputStream = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {

                    File file = FileUtil.getBaseImageFile(strCompanyId, PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                    if (file.exists()) {
                        file.delete();
                    }

                    // try-with-resources closes the stream even when compress or flush throws,
                    // before the partial file is deleted.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                    }

                }
            }
        }.execute();
    }

    /**
     * Same download path as downloadBaseImage, but the JPEG goes to dp_image.jpg in a per-user
     * folder under the app's files directory. The folder name is strCompanyId directly followed by
     * the user id, with no separator: company "12" and user "34" give "1234".
     */
    public static void downloadDpImage(Context context, String imagePath, String strCompanyId) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                try {

                    URL url = new URL(imagePath.trim());
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    try (InputStream inputStream = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {
                    File folder = new File(context.getFilesDir(), "ralleria/images/" + strCompanyId + PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                    // mkdirs also creates the images parent, so the outFolder call that follows
                    // finds it already present.
                    if (!folder.exists())
                        folder.mkdirs();
                    String outPath = context.getFilesDir().toString();
                    File outFolder = new File(outPath + "/ralleria/images/");
                    outFolder.mkdirs();
                    File file = new File(folder, "dp_image.jpg");
                    if (file.exists()) {
                        file.delete();
                    }

                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                    }

                }
            }
        }.execute();
    }

    /**
     * Same as downloadDpImage, but it writes last_approved_image.jpg into the same per-user
     * folder.
     */
    public static void downloadLastApprovedImage(Context context, String imagePath, String strCompanyId) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                try {

                    URL url = new URL(imagePath.trim());
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    try (InputStream inputStream = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {
                    File folder = new File(context.getFilesDir(), "ralleria/images/" + strCompanyId + PrefsUtil.fetchPrefString(context, "user_info", "user_id"));
                    if (!folder.exists())
                        folder.mkdirs();
                    String outPath = context.getFilesDir().toString();
                    File outFolder = new File(outPath + "/ralleria/images/");
                    outFolder.mkdirs();
                    File file = new File(folder, "last_approved_image.jpg");
                    if (file.exists()) {
                        file.delete();
                    }

                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        file.delete();
                    }

                }
            }
        }.execute();
    }

    /**
     * Suffix test on the lowercased name; unlike documentType, it also accepts .csv.
     */
    public static boolean isDocument(String documentType) {

        String fileType = documentType.toLowerCase();
        return fileType.endsWith(".doc") || fileType.endsWith(".docx") || fileType.endsWith(".ppt")
                || fileType.endsWith(".pptx") || fileType.endsWith(".xls") || fileType.endsWith(".xlsx") ||
                fileType.endsWith(".pdf") || fileType.endsWith(".csv");
    }

    /**
     * Accepts only the .mp4, .3gp, .mp3, .jpg and .png suffixes, so a .jpeg or .webp name returns
     * false.
     */
    public static boolean isMedia(String imageType) {

        String fileType = imageType.toLowerCase();
        return fileType.endsWith(".mp4") || fileType.endsWith(".3gp") || fileType.endsWith(".mp3") || fileType.endsWith(".jpg") || fileType.endsWith(".png")
                ;
    }

    /**
     * True only for .xls and .xlsx, in any letter case.
     */
    public static boolean isExcel(String importFileType) {

        String fileType = importFileType.toLowerCase();
        return fileType.endsWith(".xls") || fileType.endsWith(".xlsx");
    }

    /**
     * Accepts exactly the union of the isMedia and isDocument extensions.
     */
    public static boolean dropBoxImportFileExtension(String importFileType) {
        String fileType = importFileType.toLowerCase();
        return fileType.endsWith(".mp4") || fileType.endsWith(".3gp") || fileType.endsWith(".mp3") || fileType.endsWith(".jpg") || fileType.endsWith(".png") || fileType.endsWith(".doc") || fileType.endsWith(".docx") || fileType.endsWith(".ppt")
                || fileType.endsWith(".pptx") || fileType.endsWith(".xls") || fileType.endsWith(".xlsx") ||
                fileType.endsWith(".pdf") || fileType.endsWith(".csv");
    }

    /**
     * Refreshes the cached address only when Location.lastLatLng holds a fix and the update flag
     * is set or either stored address is empty or contains the text "null". It reverse-geocodes
     * one result, stores the short and complete forms, clears the flag and broadcasts both with
     * the coordinates. When offline, nothing is stored or sent.
     */
    public static void updateAddress(Activity activity) {
        SessionManager sessionManager = new SessionManager(activity);

        try {
            if (!Location.lastLatLng.isEmpty() && (sessionManager.getUpdateAddressFlag() || (sessionManager.getCompleteAddress().equals("")) || (sessionManager.getShortAddress().equals("")) || sessionManager.getCompleteAddress().contains("null") || sessionManager.getShortAddress().contains("null"))) {

                if (ConnectionUtil.isNetworkAvailable(activity)) {
                    // lastLatLng must be "latitude,longitude"; a value without a comma or with
                    // non-numeric parts throws, and the outer catch prints it.
                    String[] latLng = Location.lastLatLng.split(",");
                    double latitude = Double.parseDouble(latLng[0]);
                    double longitude = Double.parseDouble(latLng[1]);
                    String currentAddressLatLng = latitude + "," + longitude;

                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(activity, Locale.getDefault());

                    try {

                        addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the max number of results returned
                        if (addresses != null) {
                            String address = "";
                            // The short address joins sub-locality, locality and country code. A
                            // missing part becomes the word null in the text, which the
                            // contains("null") test above detects, so the next call geocodes
                            // again. An empty result list throws at get(0) and is printed.
                            String city = addresses.get(0).getSubLocality();
                            String locality = addresses.get(0).getLocality();
                            String country = addresses.get(0).getCountryCode();
                            address = city + ", " + locality + ", " + country;

                            String completeAddress = addresses.get(0).getAddressLine(0);
                            PrefsUtil.insertUpdatePrefString(activity, "user_info", "user_location", address);

                            sessionManager.setShortAddress(address);
                            sessionManager.setCompleteAddress(completeAddress);
                            sessionManager.setUpdateAddressFlag(false);

                            // Receivers get the rounded-trip coordinates, the short address and
                            // the complete address line as extras.
                            Intent intent = new Intent("com.ralleria.UpdateLocation");
                            Bundle bundle = new Bundle();
                            bundle.putString("com.ralleria.UpdateLocation.LatLng", currentAddressLatLng);
                            bundle.putString("com.ralleria.UpdateLocation.Address", address);
                            bundle.putString("com.ralleria.UpdateLocation.CompleteAddress", completeAddress);
                            intent.putExtras(bundle);
                            activity.sendBroadcast(intent);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();


        }

    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row; when the query returns no cursor, the URI's own path is used. An empty result or a
     * missing DATA column makes getString throw.
     */
    private static String getRealPathFromURI(String contentUri, Context context) {
        Uri contentUri1 = Uri.parse(contentUri);
        Cursor cursor = context.getContentResolver().query(contentUri1, null, null, null, null);
        if (cursor == null) {
            return contentUri1.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    /**
     * Inverse of imageToString. Malformed Base64 is printed and gives null, and bytes that are not
     * an image make decodeByteArray return null.
     */
    public static Bitmap decodeToImage(String image) {
        Bitmap bitmap = null;
        byte[] byteArray;
        try {
            byteArray = Base64.decode(image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                    byteArray.length);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Encodes as a quality-100 JPEG, then as Base64 with DEFAULT flags, which inserts line breaks;
     * decodeToImage accepts that form. A null bitmap is printed and gives an empty string.
     */
    public static String imageToString(Bitmap bmp) {
        String encodedImage = "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] byteArrayImage = bos.toByteArray();
            encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * Decodes the file, applies its EXIF rotation, and round-trips the result through a
     * quality-100 JPEG in memory before returning it. The sample size is requested for the image's
     * own dimensions, so calculateInSampleSize returns 1 and the full resolution is decoded. uri
     * is used directly as a file path for decoding and parsed as a Uri only for the EXIF lookup.
     */
    public static Bitmap getPreview(String uri) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(uri, bmpFactoryOptions);

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight);
        bmpFactoryOptions.inPurgeable = true;
        bmp = BitmapFactory.decodeFile(uri, bmpFactoryOptions);
        bmp = getRotatedBitmap(Uri.parse(uri), bmp);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] array = baos.toByteArray();
        bmp = BitmapFactory.decodeByteArray(array, 0, array.length);
        return bmp;
    }

    /**
     * Scales to exactly the given size with filtering, ignoring aspect ratio. Non-positive
     * dimensions or a null image throw inside the try and give null.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
        try {

            return Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, true);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Converts the pixel width to density-independent pixels: 1080 px at density 2.625 is 411.4,
     * rounded to 411. Returns 0 for a null context or when reading the metrics throws.
     */
    public static int getScreenWidthInDPs(Context context) {
        if (context != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            try {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                float widthPixels = displayMetrics.widthPixels;
                float density = displayMetrics.density;
                return Math.round(widthPixels / density);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same conversion for height: 2340 px at density 2.625 is 891.4, rounded to 891. Unlike the
     * width variant, exceptions here reach the caller.
     */
    public static int getScreenHeightInDPs(Context context) {
        if (context != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            float heightPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;

            return Math.round(heightPixels / density);
        }
        return 0;
    }

    /**
     * Returns the ID of the default time zone, such as "Europe/Paris", which
     * convertToCurrentTimeZone passes back to TimeZone.getTimeZone.
     */
    public static String getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        return tz.getID();
    }

    /**
     * Each CountryCodes entry is split at its first comma into a code and a name, and the name for
     * the matching code is returned. If no code matches, the result is "IN". With duplicate codes
     * the last match wins, because the loop does not stop. An entry without a comma makes
     * substring throw.
     */
    public static String getCountryName(Context context, String countryCode) {
        List<String> countryEntries = Arrays.asList(context.getResources().getStringArray(R.array.CountryCodes));
        List<String> codes = new ArrayList<>();
        // each entry is "<code>,<name>"
        for (int i = 0; i < countryEntries.size(); i++) {
            int commaIndex = countryEntries.get(i).indexOf(",");
            codes.add(i, countryEntries.get(i).substring(0, commaIndex));
        }
        String countryName = "IN";
        for (int i = 0; i < codes.size(); i++) {
            if (countryCode.equals(codes.get(i))) {
                int commaIndex = countryEntries.get(i).indexOf(",");
                countryName = countryEntries.get(i).substring(commaIndex + 1);
            }
        }
        return countryName;
    }

    /**
     * Saves the bitmap into the shared MediaStore image collection with the title "Title", then
     * parses the content URI string that insertImage returns.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the first address line of the single Geocoder result. It gives an empty string when
     * the lookup throws, returns null, or returns no results, in which case get(0) throws and is
     * printed.
     */
    public static String getAddressAccordingToLatLng(Context context, double lat, double lng) {
        String address = "";
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return address;
    }

    public static int getFlagResId(Context context, String cca) {
        int flag = 0;
        try {
            flag = context.getResources().
                    getIdentifier("flag_" + cca.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * Cancelable message dialog with one OK button that dismisses it; context must be able to host
     * a dialog, as an Activity can.
     */
    public static void showAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.Ok), (dialog, id) -> dialog.dismiss()).show();
    }

    /**
     * Cuts the minutes part of an "h:mm marker" string to two characters: "10:3045 PM" becomes
     * "10:30 PM", "10:30 PM" is returned unchanged, and an empty string stays empty. Non-empty
     * input needs a colon, and a space whenever the minutes are cut, or the array access throws.
     */
    public static String convert2DecimalTime(String time) {
        String convertedTime = "";
        if (!time.equals("")) {
            String[] time1 = time.split(" ");
            String[] time2 = time1[0].split(":");
            if (time2[1].length() > 2) {
                String minute = time2[1].substring(0, 2);
                convertedTime = time2[0] + ":" + minute + " " + time1[1];
            } else
                convertedTime = time;

        }
        return convertedTime;
    }

    /**
     * Formats an instant as 12-hour "hh:mm a" in the zone stored in SessionManager, or in the
     * device zone when that setting is empty. The calendar's time is printed with Date.toString,
     * which uses the device zone, then parsed back with English names. If parsing fails, date
     * stays null, format throws, and an empty string is returned.
     */
    public static String convertTimeToSpecificTime(Context context, final Long milliSeconds) {
        String outputPattern = "hh:mm a";
        SessionManager sessionManager = new SessionManager(context);
        String timeZone = (sessionManager.getLocalTimeZone());

        String convertedTime = "";
        try {

            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
            calendar.setTimeInMillis(milliSeconds);

            Date date = null;

            String inputPattern = "EEE MMM dd HH:mm:ss zzzz yyyy";

            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);

            try {

                date = inputFormat.parse(calendar.getTime().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
            if (!timeZone.equals(""))
                outputFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

            convertedTime = outputFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertedTime;
    }

    /**
     * Acts only for an Activity that is not finishing, and stores it in the static context. A
     * message equal to unauthorized_request (case-sensitive) or to session_expired (ignoring case)
     * clears the session at once, then shows a non-cancelable dialog. Its OK starts PhoneNumberKT
     * in a new cleared task with mComing set to "Unauthorized" or "Session Expired" and finishes
     * the Activity. Other messages change nothing, and invalid JSON or a missing message is
     * printed.
     */
    public static void logout(Context context, String response) {

        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                Util.context = context;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("message").equals(
                            context.getString(R.string.unauthorized_request))) {
                        clearSessionData(context);
                        // Checked again after clearSessionData; if the Activity is finishing by
                        // then, the session stays cleared but no dialog or navigation follows.
                        if (!((Activity) context).isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            builder.setTitle(context.getString(R.string.session_timeout))
                                    .setMessage(context.getString(R.string.unauthorized_request_msg))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.ok), (dialog, id) -> {
                                        Intent intent = new Intent(context, PhoneNumberKT.class);
                                        intent.putExtra("mComing", "Unauthorized");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                        dialog.dismiss();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else if (jsonObject.getString("message").equalsIgnoreCase(context.getString(R.string.session_expired))) {
                        clearSessionData(context);
                        if (!((Activity) context).isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            builder.setTitle(context.getString(R.string.session_timeout))
                                    .setMessage(context.getString(R.string.session_expired_msg))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getString(R.string.ok), (dialog, id) -> {
                                        Intent intent = new Intent(context, PhoneNumberKT.class);
                                        intent.putExtra("mComing", "Session Expired");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        context.startActivity(intent);
                                        ((Activity) context).finish();
                                        dialog.dismiss();
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
