/*
 * Volley POST request that builds a multipart/form-data body in memory and returns the raw
 * NetworkResponse. getBody writes the text fields from getParams, then the file parts from
 * getFileParts, then the closing delimiter. Every part is separated by the boundary string fixed
 * when the object is created, and getBodyContentType announces that same boundary. Results and
 * errors go straight to the two listeners given to the constructor.
 */
package com.fennotro.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * MultipartRequest - Sends text params and file parts as multipart/form-data.
 */
public class MultipartRequest extends Request<NetworkResponse>  {

    /**
     * Largest chunk copied per read: 2 MiB, or 2,097,152 bytes.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 1024 * 2;

    public final Response.Listener<NetworkResponse> successListener;
    public final Response.ErrorListener errorListener;
    /**
     * Set once per instance from the current time in milliseconds. The body and the Content-Type
     * header must both use this same value.
     */
    public final String boundary = "apiclient-" + System.currentTimeMillis();

    public MultipartRequest(String url,
        Response.Listener successListener,
        Response.ErrorListener errorListener) {
        // Method code 1 is Volley's POST. The error listener is also passed to the base class.
        super(1, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    public Map<String, AttachmentData>
    getFileParts() {
        throw null;
    }

    public final void writeFileParts(DataOutputStream dataOutputStream,
        Map<String, AttachmentData> attachments) throws IOException {
        for (Map.Entry<String, AttachmentData> attachmentEntry : attachments.entrySet()) {
            AttachmentData attachmentData = attachmentEntry.getValue();
            String fileName = attachmentData.fileName;
            String key = attachmentEntry.getKey();

            // Each part opens with two dashes, the boundary and CRLF. writeBytes keeps only the
            // low byte of each char, so the boundary and MIME type must be ASCII. The disposition
            // line is encoded as UTF-8 so it can carry non-ASCII names.
            dataOutputStream.writeBytes("--" + boundary + "\r\n");
            dataOutputStream.write((
                "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName
                    + "\"\r\n").getBytes("UTF-8"));

            String mimeType = attachmentData.mimeType;
            // A null or blank MIME type leaves the part without a Content-Type header.
            if (mimeType != null && !mimeType.trim().isEmpty()) {
                dataOutputStream.writeBytes("Content-Type: " + mimeType + "\r\n");
            }

            // This blank line ends the part headers; the content bytes follow.
            dataOutputStream.writeBytes("\r\n");

            ByteArrayInputStream fileInputStream = new ByteArrayInputStream(attachmentData.content);
            int bytesAvailable, bufferSize;
            bytesAvailable = fileInputStream.available();

            // Copies the content in chunks of at most MAX_BUFFER_SIZE. Example: 3,000,000 bytes go
            // out as 2,097,152 and then 902,848. After that, available() is 0, a zero-length read
            // returns 0 and the loop stops. Empty content skips the loop entirely.
            bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];

            // Read file
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // CRLF closes this part's data before the next boundary.
            dataOutputStream.writeBytes("\r\n");
        }
    }

    /**
     * Keys and values are written as UTF-8 bytes.
     */
    public final void writeTextPart(DataOutputStream dataOutputStream, String key, String value)
        throws IOException {
        dataOutputStream.writeBytes("--" + boundary + "\r\n");
        dataOutputStream.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes("UTF-8"));
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.write((value + "\r\n").getBytes("UTF-8"));
    }

    public final void writeTextParts(DataOutputStream dataOutputStream,
        Map<String, String> textParams)
        throws IOException {
        try {
            for (Map.Entry<String, String> param : textParams.entrySet()) {
                writeTextPart(dataOutputStream, param.getKey(), param.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked encoding exception in an unchecked one.
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
    }

    @Override public final Map<String, String>
    getHeaders() {
        // Adds no extra headers; the content type comes from getBodyContentType instead.
        return Collections.<String, String>emptyMap();
    }

    @Override public final String
    getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override public final byte[]
    getBody() throws AuthFailureError {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            // Text fields are written before file parts. A null or empty map writes nothing for
            // that section.
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                writeTextParts(dataOutputStream, params);
            }

            Map<String, AttachmentData> fileParts = getFileParts();
            if (fileParts != null && fileParts.size() > 0) {
                writeFileParts(dataOutputStream, fileParts);
            }

            // The close delimiter adds two trailing dashes, which the multipart format requires
            // after the last part.
            dataOutputStream.writeBytes("--" + boundary + "--\r\n");

            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // If writing fails, the stack trace is printed and getBody returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override public final Response<NetworkResponse>
    parseNetworkResponse(NetworkResponse response) {
        try {
            // Passes the response through unchanged, with a cache entry built from its headers.
            // Any exception thrown here becomes a ParseError.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(response, cacheEntry);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public final void deliverError(VolleyError volleyError) {
        // Calls the stored listener directly, without going through the base implementation.
        errorListener.onErrorResponse(volleyError);
    }

    @Override
    public final void deliverResponse(NetworkResponse response) {
        successListener.onResponse(response);
    }
}
