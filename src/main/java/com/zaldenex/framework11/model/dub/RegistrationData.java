/*
 * A DubModel for registration data whose toJson fills in fixed fields before serializing: it adds
 * the service tag to Tags, copies Email into DataToNotifyPerson and sets NotificationTypeName,
 * CardTypeId, PrincipalTypeId and IsPrimary to constant values.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Arrays;
import java.util.Hashtable;

public class RegistrationData extends DubModel {

	public static String DTO_TYPE = "RegistrationData";
	
	public static RegistrationData cast(IModel model) {
		if (model instanceof JsonModel) {
			return new RegistrationData((JsonModel)model);
		}
		return null;
	}
	
	public RegistrationData(JsonModel jsonModel) {
		super(jsonModel);
	}

	public RegistrationData() {
		super(new Hashtable<Object, Object>());
	}

	/**
	 * Adds the service tag to Tags while the tag is set and Tags does not hold it yet.
	 */
	@Override
	public String toJson() {
		Object[] tags = getArray("Tags");
		if (C.SERVICE_TAG != null && (tags == null || !Arrays.asList(tags).contains(C.SERVICE_TAG))) {
			addToArray("Tags", C.SERVICE_TAG);
		}
		// These sets change the model itself, so each toJson call overwrites any earlier values of
		// these keys; a null Email is passed to set as is.
		String email = getString("Email");
		set("DataToNotifyPerson", email);
		set("NotificationTypeName", "Email");
		set("CardTypeId", 1);
		set("PrincipalTypeId", 1);
		set("IsPrimary", true);
		return super.toJson();
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}
}
