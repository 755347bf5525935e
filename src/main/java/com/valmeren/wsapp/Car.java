/*
 * Holds one car listing as public string fields, filled either by hand or from a JSON object whose
 * keys match the field names.
 */
package com.valmeren.wsapp;

import org.json.JSONObject;

public class Car {
    public String IdPublication = "";
    public String Price = "";
    public String Thumbnail = "";
    public String Brand = "";
    public String Model = "";
    public String HumanDate = "";

    public Car() {

    }

    /**
     * Keys are read in this order. At the first missing key getString throws, the fields after it
     * keep their empty default, and the exception is ignored.
     */
    public Car(JSONObject data) {
        try {
            this.Thumbnail = data.getString("Thumbnail");
            this.Brand = data.getString("Brand");
            this.Model = data.getString("Model");
            this.HumanDate = data.getString("HumanDate");
            this.IdPublication = data.getString("IdPublication");
            this.Price = data.getString("Price");
        } catch (Exception e) {

        }
    }
}
