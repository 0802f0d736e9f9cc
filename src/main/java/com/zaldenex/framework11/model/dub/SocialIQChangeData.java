/*
 * Collects the fields of a change record in a fresh DubModel typed "SocialIQChangeData", with each
 * setter writing one key; the two DTO payloads are stored after U.b64Encode.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.util.U;

import java.util.Hashtable;

public class SocialIQChangeData extends DubModel {

	public static String DTO_TYPE = "SocialIQChangeData";

	public SocialIQChangeData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

	// set attributes

	public void setOriginalDTOData(String original) {
		set("OriginalDTOBase64", U.b64Encode(original));
	}

	/**
	 * The change payload is likewise stored encoded, under ChangeDTOBase64.
	 */
	public void setChangeDTOData(String change) {
		set("ChangeDTOBase64", U.b64Encode(change));
	}

	public void setChangeDTOType(String changeDTOType) {
		set("ChangeDTOType", changeDTOType);
	}

	public void setId(String id) {
		set("Id", id);
	}

	/**
	 * Stores the flag as the string "true" or "false", not as a Boolean.
	 */
	public void setIsOwner(boolean isOwner) {
		set("IsOwner", new Boolean(isOwner).toString());
	}

	public void setAction(String action) {
		set("Action", action);
	}

	public void setParentType(String parentType) {
		set("ParentType", parentType);
	}

}
