package com.belreno.map.info.tilefactory;

import com.belreno.map.info.AbstractTileInfo;

/**
 * StamenWatercolorTileFactoryInfo is the watercolor tile source of the map screen.
 * Tile URL: BASE + zoom + "/" + x + "/" + y + ".png", for example
 * http://127.0.0.1:8090/16/35210/21491.png.
 * BASE is the Java system property "belreno.tiles" when set, else DEFAULT_BASE_URL; a missing
 * trailing slash is added.
 */
public class StamenWatercolorTileFactoryInfo extends AbstractTileInfo {
    public static final String BASE_URL_PROPERTY = "belreno.tiles";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/";

    private final String baseUrl;

    public StamenWatercolorTileFactoryInfo() {
        super(1, 18, 16);
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trim();
        if (base.isEmpty()) base = DEFAULT_BASE_URL;
        baseUrl = base.endsWith("/") ? base : base + "/";
    }

    @Override
    public String getTileUrl(int x, int y, int zoom) {
        return baseUrl + zoom + "/" + x + "/" + y + ".png";
    }
}
