package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Floor plan instance for exhibition hall.
 * 
 */
public class FloorPlan extends JsonModel {
	/**
	 * Construct a new floor plan instance from the given Hashtable JSON
	 * instance.
	 * 
	 * @param ht
	 *            Hashtable JSON instance
	 */
	public FloorPlan(Hashtable ht) {
		super(ht);
	}

	/**
	 * Returns the name of the exhibition hall.
	 * 
	 * @return room name, or null
	 */
	public String getRoom() {
		// "Room" is capitalized while "image" and "coords" are lower case. Lookups are case
		// sensitive.
		return getString("Room");
	}

	/**
	 * Returns the name of the exhibition hall's image.
	 * 
	 * @return room image, or null
	 */
	public String getImage() {
		return getString("image");
	}

	/**
	 * Returns the coordinates of this floor plan instance.
	 * 
	 * @return array of coordinates
	 */
	public String[] getCoords() {
		return getStringArray("coords");
	}
}
