/*
 * Serializable record of one server: its IP, long and short country names, and city, all taken by
 * the constructor. Only the city has a setter, so it alone can be filled in or replaced after the
 * object is built.
 */
package com.dorvinex.modal;

import java.io.Serializable;

public class TRAT_Modal_Servers implements Serializable {

    private String ip;
    private String countryLong;
    private String countryShort;
    private String city;

    public TRAT_Modal_Servers(String ip, String countryLong, String countryShort, String city) {
        this.ip = ip;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.city = city;
    }

    public String getIp() {
        return ip;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
