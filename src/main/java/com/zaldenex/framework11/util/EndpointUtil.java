/*
 * Runs a Request synchronously over the PubSub bus and keeps the outcome of the latest call in
 * static lastErrorCode and lastErrorText. MyFetch registers for ACTION_FETCHED, raises
 * ACTION_FETCH tagged with its random id, then waits up to timeout for handle to store the
 * matching reply.
 */
package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.service.PubSub;

import java.util.Random;

public class EndpointUtil {

  public static String lastErrorText;
  public static int lastErrorCode;
  static String TIMEOUT_TEXT = "Network timed out.";


  public static Response synchronousFetch(Request req, long timeout) {
    Response rc = null;
    if (req != null) {
      MyFetch my = new MyFetch();
      rc = my.fetchSync(req, timeout);
      my = null; req = null;
    }
    // A null result, from a timeout, an interruption or a null request, gets code 999 and
    // TIMEOUT_TEXT.
    lastErrorCode = (rc == null ? 999 : rc.getErrorCode());      /* custom error */
    lastErrorText = (rc == null ? TIMEOUT_TEXT : rc.getErrorText());
    return rc;
  }

  private static class MyFetch extends PubSub {

    private Response mResponse;
    private int mPubSubId;

    public MyFetch() {
      mPubSubId = new Random().nextInt(Integer.MAX_VALUE);
    }

    @Override
    protected void handle(int action, int type, Response resp) {
      // It takes only replies whose type equals this fetch's id.
      if (type == mPubSubId) {
        synchronized(this) { mResponse = resp; notify(); }
      }
    }

    Response fetchSync(Request req, long timeout) {
      mResponse = null;
      register(C.ACTION_FETCHED);
      raise(C.ACTION_FETCH, mPubSubId, req);
      synchronized(this) {
        // a reply may have come before this thread got here; its notify is then gone
        try { if (mResponse == null) wait(timeout); } catch (InterruptedException ie) { Util.e("REQUEST CANCELLED: " + req.getUri()); };
      }
      unregister(C.ACTION_FETCHED);
      return mResponse;
    }
  }
}
