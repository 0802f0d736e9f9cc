package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Flat view over location fields. Each getter returns null when its key is absent.
 */
public class Location extends JsonModel {
  public Location(Hashtable data) { super(data); }
  public String getBuildingId() { return getString("BuildingId"); } // Gets the id number of the building
  public String getBuildingName() { return getString("BuildingName"); } // Gets the name of the building
  public String getLocationId() { return getString("LocationId"); } // Gets the id number of the location
  public String getLocationName() { return getString("LocationName"); } // Gets the name of the location
  public String getRoomId()  { return getString("RoomId"); } // Gets the room identifier
}
