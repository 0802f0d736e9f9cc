/*
 * Reads a member's participation payload: the member-since date, plus membership, past-committee
 * and current-committee lists, each got by casting this model to the matching list type.
 */
package com.zaldenex.framework11.model;

public class Participation extends JsonModel {
	public static Participation cast(IModel model){
		return model instanceof JsonModel ? new Participation((JsonModel)model) : null;
	}
	/**
	 * Copy constructor
	 */
	public Participation(JsonModel model){
		super(model);
	}
	public String getMemberSinceDate(){
		return this.getString("memberSinceDate");
	}
	public Memberships getMembershipList(){
		return Memberships.cast(this);
	}
	public PastCommittees getPastCommitteeList(){
		return PastCommittees.cast(this);
	}
	public Committees getCommitteeList(){
		return Committees.cast(this);
	}

}
