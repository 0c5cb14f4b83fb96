package com.ixvalix.data.model;

/**
 * One row of the price list: a room type and its price.
 */
public class HotelPriceBrandLayoutBody {
    public String roomTypeName;
    public double price;
}
