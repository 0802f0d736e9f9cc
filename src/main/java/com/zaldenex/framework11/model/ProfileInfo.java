/*
 * Reads a member biography payload: plain string fields and a string array of activities. Jobs and
 * schools are got by casting this same model to Jobs and Schools, whose getChildren then read
 * their own arrays.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * ProfileInfo - An additional member biography object.
 * 
 */
public class ProfileInfo extends JsonModel {
    public static ProfileInfo cast(IModel model) {
        return model instanceof JsonModel ? new ProfileInfo((JsonModel) model) : null;
    }

    /**
     * Copy constructor
     */
    public ProfileInfo(JsonModel model) {
        super(model);
    }

    /**
     * Make a new from a known Hashtable
     */
    public ProfileInfo(Hashtable data) {
        super(data);
    }

    public String[] getActivities() {
        return getStringArray("activities");
    }

    public Jobs getJobs() {
        return Jobs.cast(this);
    }

    public Schools getSchools() {
        return Schools.cast(this);
    }

    public String getAboutMe() {
        return getString("aboutMe");
    }

    public String getAssociations() {
        return getString("associations");
    }

    /**
     * Returns the "dateOfBirth" value as a string; no date parsing is done here.
     */
    public String getdateOfBirth() {
        return getString("dateOfBirth");
    }

    public String getGender() {
        return getString("gender");
    }

    public String getIndustry() {
        return getString("industry");
    }

    public String getScreenName() {
        return getString("screenName");
    }

    public String getSpecialties() {
        return getString("specialties");
    }
}
