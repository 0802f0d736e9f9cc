/*
 * Wraps a JsonModel whose data holds a list of address records under the key in DTO_TYPE.
 * getChildren turns each record into an Item, and addItem appends one. Item reads address fields,
 * trying a second key spelling when the first gives null, and builds a multi-line display string
 * when none is stored. That string also drives toString and equals.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.dub.MapInfo;
import com.zaldenex.framework11.util.U;

import java.util.Hashtable;

public class Addresses extends JsonModel {
    
    /**
     * The same key is used for writing in addItem and for reading in getChildren.
     */
    public static String DTO_TYPE = "addresses";
    
    public static Addresses cast(IModel model) {
        // Builds a new wrapper over the given model instead of returning it; anything that is not
        // a JsonModel, null included, gives null.
        return (model instanceof JsonModel) ? new Addresses((JsonModel) model) : null;
    }
    
    public Addresses(JsonModel model) {
        super(model);
    }
    
    public Addresses() {
        super(new Hashtable());
    }
    
    public void addItem(Item item) {
        // Null items are ignored; the item's data table is what gets appended to the list.
        if (null != item) {
            addToArray(DTO_TYPE, item.getData());
        }
    }
    
    public Item[] getChildren() {
        // Returns an empty array, not null, when there is no data or no list. Every element is
        // cast to Hashtable, so any other element type throws ClassCastException.
        Item[] arr = new Item[0];
        Hashtable data = getData();
        if (null != data) {
            Object[] voArr = getArray(DTO_TYPE);
            if (null != voArr) {
                arr = new Item[voArr.length];
                for (int i = 0; i < voArr.length; i++) {
                    arr[i] = new Item((Hashtable)voArr[i]);
                }
                return arr;
            }
        }
        return arr;
    }

    /* ========================================================================
     * Item Class
     * ======================================================================== */
  
    public static class Item extends JsonModel {
        
        public Item(Hashtable data) {
            super(data);
        }
        
        public Item() {
            super(new Hashtable());
        }

        public MapInfo getGeo() {
            MapInfo geo = null;
            Hashtable ht = getHashtable("geo");
            if (null != ht) {
                geo = new MapInfo(ht);
            }
            return geo;
        }
        
        public String getAddress1() {
            return getString("address1");
        }
        
        public String getAddress2() {
            return getString("address2");
        }
        
        public String getAddress3() {
            return getString("address3");
        }
        
        public String getFormatted() {
            // A stored formatted value wins; formatAddress runs only when this key gives null.
            String formatted = getString("formatted");
            if (null == formatted) {
                formatted = formatAddress();
            }
            return formatted;
        }
        
        public String getStreetAddress() {
            return getString("streetAddress");
        }
        
        public String getCity() {
            // These fallback getters switch keys only on null, so an empty string from the first
            // key is returned as it is.
            String city = getString("city");
            if (null == city) {
                city = getString("locality");
            }
            return city;
        }
        
        public String getCountry() {
            String country = getString("countryname");
            if (null == country) {
                country = getString("country");
            }
            return country;
        }
        
        public String getPostalCode() {
            String postalCode = getString("postalcode");
            if (null == postalCode) {
                postalCode = getString("postalCode");
            }
            return postalCode;
        }
       
        public String getStateOrProvince() {
            String stateOrProvince = getString("stateorprovince");
            if (null == stateOrProvince) {
                stateOrProvince = getString("region");
            }
            return stateOrProvince;
        }
        
        public String getType() {
            return getString(C.JSON_TYPE_LOWER);
        }
        
        public boolean canEdit() {
            return getBoolean("canEdit");
        }
        
        private String formatAddress() {
            String address = null;
            String address1 = getStreetAddress();
            String address2 = "";
            String address3 = "";
            // A non-empty streetAddress is used alone; only otherwise are address1 to address3
            // trimmed and joined.
            if (U.isEmpty(address1)) {
                address1 = getAddress1();
                address2 = getAddress2();
                address3 = getAddress3();
                address1 = U.isEmpty(address1) ? "" : address1.trim();
                // A line gets a leading newline only when an earlier line is non-empty, so the
                // block never starts with a blank line.
                address2 = U.isEmpty(address1) ? 
                                (U.isEmpty(address2) ? "" : address2.trim()) :
                                (U.isEmpty(address2) ? "" : "\n" + address2.trim()) ;
                address3 = U.isEmpty(address1+address2) ? 
                                (U.isEmpty(address3) ? "" : address3.trim()) :
                                (U.isEmpty(address3) ? "" : "\n" + address3.trim()) ;
                address1 = address1 + address2 + address3;
            }
            String city = getCity();
            String stateOrProvince = getStateOrProvince();
            String postalCode = getPostalCode();
            String country = getCountry();
            
            city = U.isEmpty(city) ? "" : city + " ";
            stateOrProvince = U.isEmpty(stateOrProvince) ? "" : stateOrProvince + " ";
            postalCode = U.isEmpty(postalCode) ? "" : postalCode;
            country = (U.isEmpty(country) ? "" : "\n" + country);
            
            // Example: address1 " 1 Main St ", address2 "Apt 2", city Springfield, region IL,
            // postal code 62701 and country US give "1 Main St\nApt 2\nSpringfield IL 62701\nUS".
            address = U.isEmpty(address1) ? 
                        city + stateOrProvince + postalCode + country :
                        address1 + "\n" + city + stateOrProvince + postalCode + country;
            
            return address;
        }
        
        public String toString() {
            return getFormatted();
        }
        
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && obj instanceof Item) {
                // Items compare by their rendered text, ignoring case, so records with different
                // keys but the same output are equal.
                result = ((Item)obj).toString().equalsIgnoreCase(this.toString());
            }
            return result;
        }
      
    } // Item

} // class Addresses
