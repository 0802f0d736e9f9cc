/*
 * Runs fetch requests on a fixed pool of worker threads and turns each reply into a parsed model.
 * handle passes ACTION_FETCH requests to the workers in turn. A worker serves a cached copy when
 * there is one, and uses its own Network to fetch afresh when nothing is cached, when the request
 * asks for replacement, or when the cached data is over an hour old. Both paths parse through
 * processStream, which takes the request's explicit parser type or else judges the type from the
 * first 256 bytes. ACTION_CLEAR_CACHE reclaims cache entries by an age taken from the payload.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.android.service.Cache;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.parser.AtomRssParser;
import com.zaldenex.framework11.parser.ICalendarParser;
import com.zaldenex.framework11.parser.IParser;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.parser.StringParser;
import com.zaldenex.framework11.parser.VCardParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public abstract class AbstractBackend extends PubSub
{

	/**
	 * 60*60*1000 = 3,600,000 ms; cached data older than this is fetched again after being served.
	 */
	private static long CACHE_STALE_AGE = 60 * 60 * 1000; // 1 hour
	/**
	 * Set by the constructor; the static worker class reaches processStream and raise through it.
	 */
	private static AbstractBackend mThis;
	private static Integer LOCK = new Integer(1209);
	private static MyWorkThread[] WORK_THREADS;
	/**
	 * Index of the worker that got the last request; it starts at -1 so the first request goes to
	 * worker 0.
	 */
	private static int NEXT_THREAD = -1;
	
	public AbstractBackend()
	{
		super();
		mThis = this;
		// The pool size is read only here, so changing C.NETWORK_MAX_THREADS later does not resize
		// the pool; each thread starts at once and loops without end.
		WORK_THREADS = new MyWorkThread[C.NETWORK_MAX_THREADS];
		for (int i=0; i<WORK_THREADS.length; i++){WORK_THREADS[i]= new MyWorkThread();WORK_THREADS[i].start();}
		register(C.ACTION_FETCH);
		register(C.ACTION_CLEAR_CACHE);
	}

	
	@Override
	protected void handle(int action, int type, Request req)
	{
		switch(action)
		{
		case C.ACTION_FETCH:
			// Round robin: with two workers NEXT_THREAD goes -1, 0, 1, 0, so requests alternate
			// between them.
			synchronized(LOCK)
			{
				// load balance work
				NEXT_THREAD = (NEXT_THREAD + 1 == WORK_THREADS.length) ? 0 : NEXT_THREAD + 1;
				WORK_THREADS[NEXT_THREAD].addWork(req);
				// notify needs that thread's own monitor, which is the one run waits on when its
				// queues are empty.
				synchronized(WORK_THREADS[NEXT_THREAD]){WORK_THREADS[NEXT_THREAD].notify();}
			}
			break;
		case C.ACTION_CLEAR_CACHE:
			// An absent or unparsable payload leaves the age at 0; a payload of "3600000" gives
			// 3,600,000. The payload is cleared once it has been read.
			long age = 0;
			if ( null != req )
			{
				byte[] b = req.getPayload(); 
				if ( null != b )
				{
					String s = new String(b);
					try{age = Long.parseLong(s);}catch(Exception ignored){}
					req.setPayload((byte[])null);
				}
			}
			Cache.getInstance().reclaim(age);
		}// eif
	}
	
	
	private static class MyWorkThread extends Thread 
	{
		private Vector mQueueMax  = new Vector();
		private Vector mQueueNorm = new Vector(); 
		private Vector mQueueMin  = new Vector(); 
		
		public MyWorkThread(){}
		
		public void addWork(Request req)
		{
			switch(req.getPriority()) 
			{
			case Request.PRIORITY_MIN: // min
				mQueueMin.addElement(req);
				break;
			case Request.PRIORITY_MAX: // max
				mQueueMax.addElement(req);
				break;
			default:
				mQueueNorm.addElement(req);
			}
		}
		
		@Override
		public void run()
		{
			// Each worker builds its own Network, so its buffer and error fields are not shared
			// between threads.
			Network network = new Network(mThis);
			Request req = null;
			while(true)
			{
				// Within each queue the oldest request is taken first.
				req = null;
				// max, norm, min
				if      (mQueueMax.size() > 0) {req = (Request) mQueueMax.elementAt(0); mQueueMax.removeElementAt(0);}
				else if (mQueueNorm.size() > 0){req = (Request) mQueueNorm.elementAt(0);mQueueNorm.removeElementAt(0);}
				else if (mQueueMin.size() > 0) {req = (Request) mQueueMin.elementAt(0); mQueueMin.removeElementAt(0);}

				if ( null != req )
				{
					// With no cached copy, or with CACHE_NEVER, the request goes straight to the
					// network.
					InputStream is = getFromCache(req);
					if (null == is)
						network.doNetwork(req);	
					else
					{
						processCached(req, is);
						// cache flag 3: always refresh from network after serving cached data
						if (req.getCacheFlag() == Request.CACHE_REPLACE || cacheDataNeedRefresh())
							network.doNetwork(req);	
					}
				}
				else
				{
					synchronized(this)
					{
						// work added since the queues were read has its notify already gone
						try{if (mQueueMax.isEmpty() && mQueueNorm.isEmpty() && mQueueMin.isEmpty()) wait();}catch(Throwable t){t.printStackTrace();}
					}
				}
			}
		}

		
		
		private void processCached(Request req, InputStream is)
		{
			U.d(req.getRequestId(), req, true);
			
			IModel model = mThis.processStream(req, is);
			Response resp = new Response(model);
			
			String key = req.getCacheKey();
			if ( null != key )
			{
				String lm = Cache.getInstance().getLastModified();
				if (!U.isEmpty(lm)){resp.setLastModified(lm);}
			}
			U.d(req.getRequestId(), resp, true);
			mThis.raise(C.ACTION_FETCHED, req.getRequestId(), resp);
		}
		
		
		private InputStream  getFromCache(Request request) 
		{
			InputStream rc = null;
			// Every flag except CACHE_NEVER may read the cache, CACHE_ONLY and CACHE_REPLACE
			// included; a null key means no lookup.
			switch(request.getCacheFlag())
			{
			case Request.CACHE_NEVER: // no cache
				break;
			default:
				String key = request.getCacheKey();
				if (null != key)
				{
					byte[] b = Cache.getInstance().getBytes(key);
					// A byte-array stream lets getStreamDataType read ahead and then reset to the
					// start.
					if (null != b) rc =  new ByteArrayInputStream(b);
				}
			}
			return rc;
		}
		


		private boolean cacheDataNeedRefresh()
		{
			boolean needRefresh = false;
			long dataFetched = Cache.getInstance().getCreatedDate();
			// Example: data created 90 minutes ago is older than now minus 3,600,000 ms, so a
			// refresh is due; data 30 minutes old is not.
			if ( dataFetched < System.currentTimeMillis() - CACHE_STALE_AGE ) needRefresh = true;
			return needRefresh;
		}
	}// eic
	
	
	
	/**
	 * Synchronized on the backend, so only one stream is parsed at a time across all workers.
	 */
	protected synchronized IModel processStream(Request req, InputStream is)
	{
		IModel rc = null;
		int t = getStreamDataType(req, is);
		switch(t)
		{
		case C.TYPE_PLIST:
			PlistParser p_plist = new PlistParser();
			rc = p_plist.parse(is);
			p_plist = null;
			break;
		case C.TYPE_XML:
		case C.TYPE_STRING:
			StringParser p_string = new StringParser();
			rc = p_string.parse(is);
			p_string = null;
			break;
		case C.TYPE_JSON:
			JsonParser p_json = new JsonParser();
			rc = p_json.parse(StringParser.toString(is));
			p_json = null;
			break;
		case C.TYPE_APP_PROVIDED:
			IParser p_user = req.getParser();
			if (null == p_user)
			{
				StringParser p_string1 = new StringParser();
				rc = p_string1.parse(is);
				p_string1 = null;
			}
			else
			{
				rc = p_user.parse(StringParser.toString(is));
				p_user = null;
			}
			break;
		case C.TYPE_RSS:
		case C.TYPE_ATOM:
			AtomRssParser p_arss = new AtomRssParser();
			rc = p_arss.parse(is);
			p_arss = null;
			break;
		case C.TYPE_ICALENDAR:
			ICalendarParser p_ical = new ICalendarParser();
			rc = p_ical.parse(is);
			p_ical = null;
			break;
		case C.TYPE_VCARD:
			VCardParser p_vcard = new VCardParser();
			rc = p_vcard.parse(is);
			p_vcard = null;
			break;
		case C.TYPE_NULL:
			JsonParser p_nil = new JsonParser();
			rc = p_nil.parse("{}");
			p_nil = null;
			break;
		default:
			rc = parseBinary(is);
		}
		return rc;
	}


	private BinaryModel parseBinary(InputStream is)
	{
		BinaryModel rc = null;
		if ( null != is)
		{
			ByteArrayOutputStream baos = null;
			try
			{
				baos = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				int c = -1;
				// Reads 8192-byte chunks until read returns 0 or -1; any failure leaves rc null,
				// so a partial read gives no model.
				while((c=is.read(b)) > 0)
					baos.write(b, 0, c);
				rc = new BinaryModel(baos.toByteArray());
				b = null;
			}
			catch (Throwable e)
			{
			}// etry
			finally
			{
				U.closeOut(baos);
			} //finally
		}
		return rc;
	}
	
	
	private int getStreamDataType(Request req, InputStream is) 
	{
		// An explicit parser type wins, and the stream is then neither read ahead nor rewound.
		if ( req.getParserType() > 0 ) return req.getParserType();
		
		int rc = C.TYPE_NULL;
		// not sure if/how we may have to limit this check bump as needed
		byte[] b = new byte[256]; 
		try
		{
			// A single read of up to 256 bytes; c may be smaller, and the String also holds the
			// buffer's unread zero bytes.
			int c = is.read(b);
			if (c > 0)
			{
				String s = new String(b).toLowerCase();
				// The first match wins: a head holding both "<?xml" and "rss" is taken as RSS, and
				// a brace or bracket means JSON only when no earlier marker matched.
				if (s.indexOf("vcalendar") >= 0)
					rc = C.TYPE_ICALENDAR;					
				else if (s.indexOf("vcard") >= 0) 
					rc = C.TYPE_VCARD;
				else if (s.indexOf("rss") >= 0)
					rc = C.TYPE_RSS;
				else if (s.indexOf("<feed") >= 0 || s.indexOf("atom") >= 0)
					rc = C.TYPE_ATOM;
				else if (s.indexOf("<plist") >= 0)
					rc = C.TYPE_PLIST;
				else if (s.indexOf("<?xml") >= 0)
					rc = C.TYPE_XML;
				else if (s.indexOf('{') < 0 && s.indexOf('[') < 0 )
					{
						rc = C.TYPE_STRING;
						// The zero-byte test covers only the c bytes read, so a short text reply
						// is not taken for binary.
						for (int i=0; i<c; i++) if (b[i]==0) {rc = C.TYPE_BINARY;break;}
					}
				else 
					rc = C.TYPE_JSON;
				
				if (req.isNoParse())
				{
					// binary data will be returned in BinaryModel
					if ( rc != C.TYPE_BINARY ) rc = C.TYPE_STRING;
				}
				// Rewinds the stream so the chosen parser sees the reply from its first byte.
				is.reset();
			}
		}catch(Throwable e){}//etry
		b = null;
		return rc;
	}



}// eoc
