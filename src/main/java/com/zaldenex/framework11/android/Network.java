/*
 * Fetches a Request over HttpURLConnection and returns the response body, or null when it fails.
 * The URL comes from authorize, and the code then applies the timeout, the User-Agent and the
 * request's own headers, and sends the payload for a POST. Each call first resets mLastErrorCode,
 * mLastErrorText and mLastModified, then fills them, so the caller reads them after the call
 * returns.
 */
package com.zaldenex.framework11.android;

import com.zaldenex.framework11.AbstractBackend;
import com.zaldenex.framework11.AbstractNetwork;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Android HTTP transport, one per backend worker thread.
 */
public class Network extends AbstractNetwork
{
   public Network(final AbstractBackend backend)
   {
      super(backend);
   }

   /**
    * Returns the body, or null with the HTTP status, C.ERROR_TIMEOUT or C.ERROR_SERVICE and its
    * text in mLastErrorCode and mLastErrorText.
    */
   @Override
   protected InputStream getHttpStream(final Request req)
   {
      // Clears the previous call's results so a success never reports an older error or date.
      mLastErrorCode = 0;
      mLastErrorText = null;
      mLastModified = null;
      try
      {
         // authorize adds the Basic header to the request's properties, so it runs first
         final HttpURLConnection conn = (HttpURLConnection) new URL(authorize(req)).openConnection();
         // A request timeout of 30 seconds gives 30000 ms for both connecting and reading; zero or
         // a negative value falls back to C.CONNECTION_TIMEOUT.
         final int timeout = req.getTimeoutSeconds() > 0 ? req.getTimeoutSeconds() * 1000 : (int) C.CONNECTION_TIMEOUT;
         conn.setConnectTimeout(timeout);
         conn.setReadTimeout(timeout);
         // Set before the request's headers, so a User-Agent among them replaces this one.
         conn.setRequestProperty("User-Agent", C.ANDROID_HTTP_USER_AGENT);
         final Hashtable props = req.getProperties();
         if (props != null)
         {
            for (Enumeration e = props.keys(); e.hasMoreElements();)
            {
               final String name = (String) e.nextElement();
               conn.setRequestProperty(name, (String) props.get(name));
            }
         }
         if (req.getRequestType() == Request.TYPE_POST)
         {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Opening the output stream sends the headers, so every property must be set above.
            final OutputStream os = conn.getOutputStream();
            try
            {
               if (req.getPayload() != null) os.write(req.getPayload());
            }
            finally
            {
               // Closed even when the write throws.
               U.closeOut(os);
            }
         }
         final int code = conn.getResponseCode();
         // Only 4xx and 5xx codes count as errors; the error body is not read.
         if (code >= HttpURLConnection.HTTP_BAD_REQUEST)
         {
            mLastErrorCode = code;
            mLastErrorText = conn.getResponseMessage();
            conn.disconnect();
            return null;
         }
         mLastModified = conn.getHeaderField("Last-Modified");
         return conn.getInputStream();
      }
      catch (final SocketTimeoutException e)
      {
         mLastErrorCode = C.ERROR_TIMEOUT;
         mLastErrorText = e.getMessage();
      }
      catch (final Exception e)
      {
         // Any other failure, such as a malformed URL or an I/O error.
         mLastErrorCode = C.ERROR_SERVICE;
         mLastErrorText = e.getMessage();
      }
      return null;
   }
}
