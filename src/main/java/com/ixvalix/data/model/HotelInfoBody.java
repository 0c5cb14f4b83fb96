package com.ixvalix.data.model;

import java.util.List;

/**
 * The hotel a device is bound to. direction 2 is a portrait screen, any other a landscape one.
 */
public class HotelInfoBody {
    public String longitude;
    public String latitude;
    public String city;
    public int direction;
    public int brand;
    public int colorScheme;
    public long hotelId;
    public String groupId;
    public String hotelHeadline;
    public String content;
    public String themeCode;
    public List<HotelPriceBrandLayoutBody> hotelPriceBrandLayoutResults;
}
