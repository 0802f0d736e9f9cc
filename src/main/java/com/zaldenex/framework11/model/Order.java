/*
 * Builds an order request as a JSON object of string fields. The no-argument constructor fills in
 * defaults through reset, while the wrapping constructor keeps the given model's map as it is.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Order extends JsonModel {
  static public Order cast(IModel model) {
    return (model instanceof JsonModel)? new Order((JsonModel)model) : null;
  }

  public Order(JsonModel data) { super(data); }
  public Order() { super(new Hashtable()); reset(); }
  
  /**
   * Overwrites but does not remove other keys: customer ids and customPrice become "0", org, unit
   * and product ids become empty strings, and both confirm flags become "false".
   */
  public void reset() {
    setSubCustomerId("0");
    setMasterCustomerId("0");
    setOrgId("");
    setOrgUnitId("");
    setProductId("");
    set("backOrderConfirm", false);
    set("waitListConfirm", false);
    set("customPrice", "0");
  }
  
  public void setSubCustomerId(String value) { set("subCustomerId", value); }
  public void setProductId(String value) { set("productId", value); }
  public void setOrgId(String value) { set("orgId", value); }
  public void setOrgUnitId(String value) { set("orgUnitId", value); }
  public void setMasterCustomerId(String value) { set("masterCustomerId", value); }
  
  public String getMessage() { return getString("Message"); }
  
}
