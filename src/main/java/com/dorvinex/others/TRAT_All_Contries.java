package com.dorvinex.others;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TRAT_All_Contries {

    // ISO country code (VPN Gate's CountryShort) to the country's name in the device's language
    public static Map<String, String> get_AllCountries() {
        Map<String, String> countries = new HashMap<>();
        for (String code : Locale.getISOCountries()) {
            countries.put(code, new Locale("", code).getDisplayCountry());
        }
        return countries;
    }
}
