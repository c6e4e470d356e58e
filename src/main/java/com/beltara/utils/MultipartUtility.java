/*
 * Streams a multipart/form-data POST over an HttpsURLConnection. The constructor sets the auth and
 * device headers and opens the output stream, which starts the request. Callers then add form
 * fields and file parts, each written at once as a boundary-delimited section. finish must come
 * last: it writes the closing boundary, reads the status and body into a MultiPartResponse and
 * disconnects. Text goes through the PrintWriter while file bytes go straight to the raw
 * OutputStream beneath it, so the writer is flushed before raw bytes are written.
 */
package com.beltara.utils;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.beltara.models.MultiPartResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class MultipartUtility {
    private final String boundary;
    private static final String LINE_FEED = "\r\n";
    private final HttpsURLConnection httpConn;
    private final String charset;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * is set to multipart/form-data
     *
     * @throws IOException
     */
    public MultipartUtility(Context context, String requestURL, String charset, String access_token, String client_id) throws IOException {
        this.charset = charset;
        SessionManager sessionManager = new SessionManager(context);
        PrefsUtil.fetchPrefString(context, "login_details", "access_token");

        // creates a unique boundary based on time stamp
        boundary = "---" + System.currentTimeMillis() + "---";

        URL url = new URL(requestURL);
        // The wrapper is cast to HttpsURLConnection, so requestURL must use https or the cast
        // throws.
        httpConn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true); // indicates POST method
        httpConn.setDoInput(true);

        httpConn.addRequestProperty("authorization", "bearer " + access_token);
        httpConn.addRequestProperty("content-type", "application/json");
        httpConn.addRequestProperty("accept", "application/json");
        // When the stored device id is empty, ConnectionUtil.createDeviceId is called before the
        // id is read again for the header.
        if (sessionManager.getDeviceId().equalsIgnoreCase("")) {
            ConnectionUtil.createDeviceId();
        }
        httpConn.addRequestProperty("DeviceId", sessionManager.getDeviceId());
        httpConn.addRequestProperty("DeviceType", "Mobile");
        httpConn.addRequestProperty("DeviceOS", "android");

        // A null client id still sends a ClientId header, with an empty value.
        if (client_id != null) {
            httpConn.addRequestProperty("ClientId", client_id);
        } else {
            httpConn.addRequestProperty("ClientId", "");
        }

        // Sets the boundary in the content type; every part written later must use this same
        // boundary.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Opening the output stream connects, so headers can't be changed after this point.
        outputStream = httpConn.getOutputStream();
        // Auto-flush only acts on println and format, so the append calls below need explicit
        // flush calls.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName  name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     */
    public String addFilePart(String fieldName, File uploadFile) {
        // Returns "" on success and "EXCEPTION" on any Throwable, so callers must check the
        // returned string rather than catch errors.
        try {
            // Spaces become underscores, for example "my photo.jpg" becomes "my_photo.jpg".
            String fileName = uploadFile.getName().replace(" ", "_");
            String PARAM_CONTENT_DISPOSITION = "Content-Disposition: form-data; name=";
            String PARAM_CONTENT_DISPOSITION_NAME = "; filename=";
            writer.append("--").append(boundary).append(LINE_FEED);
            writer.append(PARAM_CONTENT_DISPOSITION).append(fieldName).append(PARAM_CONTENT_DISPOSITION_NAME).append(fileName).append(LINE_FEED);
            writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
            writer.append(LINE_FEED);
            // Flushing pushes the part headers into the stream before the raw file bytes, keeping
            // their order on the wire.
            writer.flush();

            try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
                // Copies the file in 4096-byte chunks; the last read may fill fewer bytes, hence
                // the length passed to write.
                byte[] buffer = new byte[4096];

                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }

            // CRLF ends the file data before the next boundary.
            writer.append(LINE_FEED);
            writer.flush();
            return "";
        } catch (Throwable t) {
            t.printStackTrace();
            return "EXCEPTION";
        }
    }

    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    public void addFormField(String name, String value) {
        // Writes the boundary line, the name header, the charset header, a blank line, then the
        // value and CRLF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=").append(name).append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }


    public MultiPartResponse finish() {
        MultiPartResponse response = new MultiPartResponse();
        StringBuilder out = new StringBuilder();
        try {
            writer.append(LINE_FEED).flush();
            // Closing delimiter, such as ---1700---– preceded and followed by "--"; no part can be
            // added after it.
            writer.append("--").append(boundary).append("--").append(LINE_FEED);
            // Closing the writer also closes the underlying output stream, which completes the
            // request body.
            writer.close();

            // getResponseCode sends any buffered body and waits for the server's reply.
            int status = httpConn.getResponseCode();
            response.setResponseCode(status);


            // Any status outside the 2xx range is read from the error stream.
            if (status < 200 || status >= 300) {
                // Error replies come from getErrorStream, since getInputStream throws for these
                // statuses.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()))) {
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string
                    // without separators.
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                }
                httpConn.disconnect();
                response.setResponse(out.toString());
            } else {
                // receive response as inputStream
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                }
                httpConn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure "EXCEPTION" is appended after any text already read, and the response
            // code stays set if it was reached.
            out.append("EXCEPTION");
        } finally {
            // Runs on every path, so the connection is released even when reading fails.
            httpConn.disconnect();
        }
        // Both branches return the collected text, including success bodies, which are not stored
        // inside the else block.
        response.setResponse(out.toString());
        return response;
    }
}
