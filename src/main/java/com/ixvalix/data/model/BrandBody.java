package com.ixvalix.data.model;

import java.util.List;

/**
 * A brand board: the URLs of its ad images, in the order they play.
 */
public class BrandBody {
    public List<String> ads;
}
