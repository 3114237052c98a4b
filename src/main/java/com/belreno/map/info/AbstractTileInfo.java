package com.belreno.map.info;

/**
 * AbstractTileInfo describes a slippy-map tile source: square Web Mercator tiles, where zoom z
 * splits the world into 2^z by 2^z tiles, x counted east from 180W and y south from 85.05N.
 */
public abstract class AbstractTileInfo {
    public static final int DEFAULT_TILE_SIZE = 256;

    private final int tileSize;
    private final int minZoomLevel;
    private final int maxZoomLevel;
    private int defaultZoomLevel;

    protected AbstractTileInfo(int minZoomLevel, int maxZoomLevel, int defaultZoomLevel) {
        this.tileSize = DEFAULT_TILE_SIZE;
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;
        setDefaultZoomLevel(defaultZoomLevel);
    }

    /**
     * The URL of tile (x, y) at zoom, with 0 <= x, y < 2^zoom.
     */
    public abstract String getTileUrl(int x, int y, int zoom);

    public int getTileSize() {
        return tileSize;
    }

    public int getMinimumZoomLevel() {
        return minZoomLevel;
    }

    public int getMaximumZoomLevel() {
        return maxZoomLevel;
    }

    public int getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    /**
     * Clamped to the zoom limits of the source.
     */
    public void setDefaultZoomLevel(int zoom) {
        defaultZoomLevel = Math.max(minZoomLevel, Math.min(maxZoomLevel, zoom));
    }
}
