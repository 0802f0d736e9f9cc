/*
 * Turns vCard text from a stream into a Directory whose model is JSON shaped as {"entries":[...]},
 * with one object per BEGIN:VCARD to END:VCARD block. parse opens the wrapper in the shared mJson
 * builder. doString then splits the text into lines and feeds each one to processLine. parse
 * closes the wrapper last, and mJson exists only for the length of that call.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Directory;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.U;
import org.json.JSONException;
import org.json.JSONStringer;

import java.io.InputStream;

public class VCardParser implements IParser {
	private JSONStringer mJson;
	
	@Override
	public IModel parse(String pData) {
		return null;
	}

	/**
	 * A null stream returns null. JSON errors are logged and building carries on.
	 */
	public IModel parse(InputStream inputStream) {
		Directory rc = null;
		
		if (inputStream != null) {
			StringBuffer sb = U.convertToString(inputStream);
			mJson = new JSONStringer();	
			try {
				mJson.object().key("entries").array();
			} catch (JSONException ex) {
				Util.e(ex.getMessage());
			}
			
			doString(sb);
						
			try {
				mJson.endArray().endObject();
			} catch (JSONException ex) {
				Util.e(ex.getMessage());
			}
			sb = null;
			rc = new Directory(new JsonModel(mJson.toString()));
			mJson = null;
		}
			
		return rc;
	}
	
	private void doString(StringBuffer sb) {
		if (sb != null) {
			sb = U.unfold(sb);
			
			int pos = 0;
			int newPos = U.indexOf('\n', sb, pos);
			char[] temp = new char[1024];
			
			while (newPos != -1) {
				// The scratch array passed to U.substring grows when a line is longer than 1024
				// characters.
				if ((newPos - pos) > temp.length ) {
					temp = new char[newPos - pos + 1];
				}
				
				processLine(U.substring(sb, pos, newPos, temp));
				pos = newPos + 1;
				newPos = U.indexOf('\n', sb, pos);

				// Text after the last newline is handed over as one final line.
				if (newPos == -1 && sb.length() > pos) {
					processLine(U.substring(sb, pos, sb.length(), temp));
				} 
			}
			
			temp = null;
		}
	}
	
	private void processLine(String pLine) {
		if (pLine != null) {
			try {
				if (pLine.startsWith("BEGIN:VCARD")) {
					mJson.object();
				} else if (pLine.startsWith("END:VCARD")) {
					mJson.endObject();
				} else {
					pLine = pLine.trim();
					int pos = pLine.indexOf(':');
							
					// The line is split at its first colon, so "TEL;TYPE=CELL:555" gives the key
					// "TEL;TYPE=CELL" and the value "555". A line with no colon, or with the colon
					// first, is skipped.
					if (pos > 0 && pos < pLine.length()) {
			    		mJson.key(pLine.substring(0, pos)).
			    			  value(pLine.substring(pos + 1));
			    	}
				}
			} catch (JSONException jex) {
				Util.e(jex.getMessage());
			}
		}
	}
}
