// Stands in for the Baidu location SDK's location fix: coordinates and the area code.
package com.baidu.location;

public class BDLocation {
    private double longitude;
    private double latitude;
    private String adCode;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAdCode() {
        return adCode;
    }
}
