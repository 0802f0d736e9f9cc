/*
 * Fetches a request's reply and reports the outcome as one ACTION_FETCHED event per doNetwork
 * call. getInputStream picks the source: an HTTP stream from the platform subclass for URIs that
 * start with "http" in any case, or a class resource otherwise. It then buffers that stream so it
 * can be re-read and transcodes it to C.DEFAULT_ENCODING. doNetwork caches the result, has the
 * backend parse it, and raises either the model or an error. The error and Last-Modified fields
 * carry state from the fetch to doNetwork and are reset at the start of each fetch.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;

public abstract class AbstractNetwork
{
	private AbstractBackend mBackend;
	/**
	 * Set while fetching when no stream results; doNetwork puts the code and text into the error
	 * response.
	 */
	protected int mLastErrorCode;
	protected String mLastErrorText;
	protected String mLastModified;
	/**
	 * Reused buffer for making streams re-readable; it is emptied after each use and belongs to
	 * this instance alone.
	 */
	private ByteArrayOutputStream mWorkBAOS; 

	/*
	 * platform specific
	 */
	protected abstract InputStream getHttpStream(Request req);

	
	public AbstractNetwork(AbstractBackend backend) 
	{
		mBackend = backend;
		mWorkBAOS = new ByteArrayOutputStream(8192); 
	}


	/*
	 * get input stream
	 * write result to cache
	 * process input stream
	 * pack result into response
	 * raise response
	 * 
	 */
	protected void doNetwork(Request req)
	{
		U.d(req.getRequestId(), req, false);
		InputStream is = getInputStream(req);
		Response resp = null;
		if ( null != is )
		{
			addToCache(req, mLastModified, is);
			IModel model = mBackend.processStream(req, is);
			// A null model means the parser rejected the reply; the caller still gets a response,
			// with C.ERROR_SERVICE.
			if (null != model)
			{
				resp = new Response(model);
				resp.setLastModified(mLastModified);
				mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
			}
			else
			{
				resp = new Response("Could not parse the reply from " + req.getUri(), C.ERROR_SERVICE);
				mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
			}
		}
		else
		{
			// No stream: the error fields set during the fetch, such as 996 with NOT CACHED or a
			// timeout code, go back to the caller.
			resp = new Response(mLastErrorText, mLastErrorCode);
			mBackend.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
		}// eif
		U.d(req.getRequestId(), resp, false);
	}


	
	private void addToCache(Request request, String lastModified, InputStream stream) 
	{
		switch(request.getCacheFlag())
		{
		case Request.CACHE_ONLY: // cache only
		case Request.CACHE_NEVER: // no cache
			break;
		default:
			String key = request.getCacheKey();
			if (null != key)
			{
				Cache.getInstance().put(key, lastModified, stream);
			}
		}
	}

	/*
	 * return stream as "mark supported" if not already
	 */
	private InputStream getInputStream(Request req) 
	{
		InputStream rc = null;
		// what the paths below that fetch nothing leave, rather than an earlier fetch's reply
		mLastErrorCode = C.ERROR_SERVICE;
		mLastErrorText = "Nothing could be fetched from " + req.getUri();
		mLastModified = null;
		// Switching a POST to CACHE_NEVER changes the request itself, so addToCache skips it as
		// well.
		if ( null != req && null != req.getUri() )
		{
			// block post requests if user hasn't opted to send them thru the cache
			if(!C.CACHE_POST_REQUESTS && req.getRequestType() == Request.TYPE_POST && null != req.getPayload())
				req.setCacheFlag(Request.CACHE_NEVER);
				
			// With CACHE_ONLY no fetch is made, so a cache miss in the worker reaches the caller
			// as error 996.
			if (req.getCacheFlag() == Request.CACHE_ONLY) 
			{
				mLastErrorCode = 996;
				mLastErrorText = "NOT CACHED";
			}
			else
			{
				String s = req.getUri().toLowerCase();
				// Lowercasing makes "HTTP:" and "https:" take the HTTP path; anything else goes to
				// Class.getResourceAsStream, relative to the runtime class's package unless it
				// starts with "/".
				if(s.startsWith("http"))
				{
					rc = getHttpStream(req);
				}
				else
				{
					rc = getClass().getResourceAsStream(req.getUri());
				}
				if (null != rc)
				{
					rc = getMarkSupportedInputStream(rc);
					// The encoding is read from the re-readable stream, and any value not exactly
					// equal to C.DEFAULT_ENCODING leads to a rewrite into it.
					String enc = U.getContentEncoding(rc);
					// if not utf-8 change it 
					if ( !C.DEFAULT_ENCODING.equals(enc) )
					{
						rc = transcode(rc, enc);
					}
				}
			}
		}
		return rc;
	}


	/*
	 * return stream as "mark supported"
	 */
	private InputStream getMarkSupportedInputStream(InputStream is)
	{
		InputStream rc = null;
		if ( null != is )
		{
			// A mark-capable stream is returned unchanged; any other is read to its end into
			// mWorkBAOS and replaced by a ByteArrayInputStream copy.
			if ( is.markSupported() ) 
			{
				rc = is;
			}
			else
			{
				try
				{
					byte[] b = new byte[8192];
					int c = -1;
					try
					{
						while((c=is.read(b)) > 0)mWorkBAOS.write(b, 0, c);
						rc = new ByteArrayInputStream(mWorkBAOS.toByteArray());
						b = null;
					}
					catch (Exception e)
					{
						// a reply cut off is no reply: doNetwork answers with this error and caches nothing
						mLastErrorCode = e instanceof SocketTimeoutException ? C.ERROR_TIMEOUT : C.ERROR_SERVICE;
						mLastErrorText = e.getMessage();
						b = null;
					}
					catch (Throwable t)
					{
						rc = new ByteArrayInputStream(mWorkBAOS.toByteArray());
						b = null;
						throw t;
					}
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
				finally
				{
					// Emptying the shared buffer keeps one reply's bytes out of the next; the
					// source stream is closed in every case.
					mWorkBAOS.reset();
					U.closeIn(is);
				}
			}// eif
		}
		return rc;
	}


	
	private InputStream transcode(InputStream is, String enc)
	{
		InputStream rc = null;
		if ( null != is )
		{
			InputStreamReader rdr = null;
			OutputStreamWriter wtr = null;
			ByteArrayOutputStream baos = null;
			char[] chars = new char[8192];
			int c = -1;
			try
			{
				baos = new ByteArrayOutputStream(8192);
				rdr = new InputStreamReader(is, enc);
				wtr = new OutputStreamWriter(baos, C.DEFAULT_ENCODING);
				while((c=rdr.read(chars)) > 0)
					wtr.write(chars, 0, c);
				// The writer buffers, so without this flush the last characters would be missing
				// from the bytes taken next.
				wtr.flush();
				rc = new ByteArrayInputStream(baos.toByteArray());
			}
			catch (IOException e)
			{
				// An IOException yields null, so doNetwork reports the generic error set at the
				// start of getInputStream.
				e.printStackTrace();
			}// etry
			finally
			{
				if ( null != wtr)try{wtr.close();wtr=null;}catch(IOException ignored){}
				if ( null != rdr)try{rdr.close();rdr=null;}catch(IOException ignored){}
				U.closeIn(is);
				U.closeOut(baos);
			} //finally
			chars = null;
		}
		return rc;
	}


	/*
	 * inject auth header or token
	 */
	protected String authorize(Request request)
	{
		String rc = null;
		if ( null != request)
		{
			// Returns the URI to request. For SSO the token may be appended; for basic auth the
			// URI is unchanged and a header goes on the request instead. A null request gives
			// null.
			rc = request.getUri();
			Credentials c = request.getCredentials();
			if ( null != c )
			{
				if(c.getType() == Credentials.SSO) // token
				{
					String token = c.getToken();
					// A URI that already holds "token=" is left alone; otherwise "/items?a=1" with
					// token "abc" becomes "/items?a=1&token=abc".
					if ( null != token && rc.indexOf("token=") < 0 )
					{
						if (rc.indexOf('?') > 0)
							rc = rc + "&token=" + U.URLEncode(token);
						else
							rc = rc + "?token=" + U.URLEncode(token);
					}
				}
				else if(c.getType() == Credentials.BASIC // basic auth header
						&& null != c.getUser() && null != c.getPassword())
				{
					String s = U.b64Encode(c.getUser() + ":" + c.getPassword());
					request.addProperty("Authorization", "Basic " + s);
				}
			}// eif
			
		}
		return rc;
	}

}// eoc
