/*
 * Reads product data either as a list, from "products" or else "productList", or as a single
 * "product" entry. Each map is wrapped in an Item whose getters read fixed string keys. The
 * payload may also carry a string list of product classes.
 */
package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

/**
 * Products
 */
public class Products extends JsonModel{
	public static class Item extends JsonModel {
		public Item(Hashtable ht) {
			super(ht);
		}
		public String getImageUrl(){return getString("imageURL");}
		public String getMemberPrice(){return getString("memberprice");}
		public String getName(){return getString(C.JSON_NAME_LOWER);}
		public String getParentProduct(){return getString("parentProduct");}
		public String getPrice(){return getString("price");}
		public String getProductClass(){return getString("productClass");}
		public String getProductCode(){return getString("productCode");}
		public String getSubsystem(){return getString("subsystem");}
		public String getBrandName(){return getString("brandName");}
		public String getCategory(){return getString("category");}
		/**
		 * Prefers "descr" and only reads "description" when "descr" is null.
		 */
		public String getDescription(){
			String rc = getString("descr");
			return rc == null ? getString("description") : rc;
		}
		public String getId(){return getString("id");}
		public String getProductId(){return getString("productId");}
		public String getSubCategory(){return getString("subCategory");}

	}
	public static Products cast(IModel model){
		return model instanceof JsonModel ? new Products((JsonModel)model) : null;
	}

	/**
	 * Copy constructor
	 */
	public Products(JsonModel model){
		super(model);
	}
	/**
	 * Get the array of models from the payload.
	 */
	public Item[] getChildren(){
		Item[] rc = new Item[0];
		Hashtable ht = getData();
		if(ht != null){
			Object[] a = getArray("products");
			// The second key is only tried when the first yields no array; with neither, the
			// result is empty.
			if(a == null){
				a = getArray("productList");
			}
			if(a != null){
				rc = new Item[a.length];
				for(int i=0; i<a.length; i++){
					rc[i] = new Item((Hashtable)a[i]);
				}
				return rc;
			}
		}
		return rc;
	}
    /**
     * Never returns null. With no "product" entry it returns an Item built on a null Hashtable, so
     * callers always get an Item.
     */
    public Item getChild(){
        Item rc = new Item(null);
        Hashtable ht = getData();
        if(ht != null){
            Object o = get("product");
            if(o != null){
                rc = new Item((Hashtable)o);
            }
        }
        return rc;
    }
	public String[] getProductClassList(){
                return this.getStringArray("productClassList");
	}
}
