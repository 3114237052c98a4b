package com.belreno.map.info;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.map.cache.ByteCache;
import com.belreno.map.cache.MemSmartCache;
import com.belreno.map.util.GeoPosition;

import java.util.HashMap;
import java.util.Iterator;

/**
 * MapManager draws the slippy-map tiles around its camera into a frame buffer.
 * Units: geoInPixels gives Web Mercator tile coordinates at the tile info's default zoom (1 unit
 * = 1 tile, x east, y south); the camera works in map pixels, tile coordinates times tile size.
 * Tile bytes come from the memory cache, else the byte cache, else Gdx.net, and every fetched tile
 * is put into both caches. Only the tiles in view hold textures.
 */
public class MapManager {
    private static final int TIMEOUT_MS = 15000;
    private static final long RETRY_MS = 5000;
    private static final double MAX_LAT = 85.05112878;

    private final Batch batch;
    private final AbstractTileInfo info;
    private final MemSmartCache memCache;
    private final ByteCache cache;
    private final int width, height;
    private final OrthographicCamera camera;
    private final HashMap<String, Tile> tiles = new HashMap<>();
    private final Matrix4 projection = new Matrix4(), identity = new Matrix4();
    private final Matrix4 savedProjection = new Matrix4(), savedTransform = new Matrix4();
    private final Color savedColor = new Color();
    private final Vector3 drawnPos = new Vector3(Float.NaN, Float.NaN, 0);
    private FrameBuffer frameBuffer;
    private TextureRegion mapTexture;
    private int zoom = -1;
    private boolean dirty = true;

    /**
     * memCache may be null. width and height are the size of the map texture in pixels; x and y
     * are the first camera centre in map pixels.
     */
    public MapManager(Batch batch, AbstractTileInfo info, MemSmartCache memCache, ByteCache cache,
                      float width, float height, float x, float y) {
        this.batch = batch;
        this.info = info;
        this.memCache = memCache;
        this.cache = cache;
        this.width = (int) width;
        this.height = (int) height;
        camera = new OrthographicCamera(width, height);
        setCameraPos(x, y);
        projection.setToOrtho2D(0, 0, this.width, this.height);
    }

    public Camera getCamera() {
        return camera;
    }

    public int getTileSize() {
        return info.getTileSize();
    }

    public void setCameraPos(float x, float y) {
        camera.position.set(x, y, 0);
        camera.update();
    }

    public Vector2 geoInPixels(GeoPosition pos) {
        Vector3 v = geoInPixels(pos, new Vector3());
        return new Vector2(v.x, v.y);
    }

    public Vector3 geoInPixels(GeoPosition pos, Vector3 out) {
        double n = 1 << info.getDefaultZoomLevel();
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, pos.getLatitude())));
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n;
        return out.set((float) ((pos.getLongitude() + 180) / 360 * n), (float) y, 0);
    }

    public TextureRegion getMapTexture() {
        ensureFrameBuffer();
        return mapTexture;
    }

    /**
     * Keeps the tiles in view loaded (dropping the others) and redraws the map texture when the
     * camera moved or a tile arrived. Call on the GL thread.
     */
    public void update() {
        ensureFrameBuffer();
        if (zoom != info.getDefaultZoomLevel()) {
            zoom = info.getDefaultZoomLevel();
            clearTiles();
        }
        int ts = getTileSize(), n = 1 << zoom;
        double left = camera.position.x - width / 2.0;
        double bottom = camera.position.y - height / 2.0;
        int x0 = (int) Math.floor(left / ts), x1 = (int) Math.floor((left + width - 1) / ts);
        int y0 = Math.max(0, (int) Math.floor(bottom / ts));
        int y1 = Math.min(n - 1, (int) Math.floor((bottom + height - 1) / ts));

        for (Tile tile : tiles.values()) tile.wanted = false;
        long now = TimeUtils.millis();
        for (int ty = y0; ty <= y1; ty++) {
            for (int tx = x0; tx <= x1; tx++) {
                String key = zoom + "/" + tx + "/" + ty;
                Tile tile = tiles.get(key);
                if (tile == null) {
                    // x wraps round the world, so the URL uses x modulo n.
                    tile = new Tile(key, tx, ty, info.getTileUrl(((tx % n) + n) % n, ty, zoom));
                    tiles.put(key, tile);
                }
                tile.wanted = true;
                if (tile.texture == null && !tile.loading && now - tile.failedAt >= RETRY_MS) {
                    load(tile);
                }
            }
        }
        for (Iterator<Tile> it = tiles.values().iterator(); it.hasNext(); ) {
            Tile tile = it.next();
            if (!tile.wanted) {
                if (tile.texture != null) dirty = true;
                tile.dispose();
                it.remove();
            }
        }
        if (dirty || !drawnPos.equals(camera.position)) {
            drawnPos.set(camera.position);
            dirty = false;
            render(left, bottom);
        }
    }

    private void ensureFrameBuffer() {
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
            Texture texture = frameBuffer.getColorBufferTexture();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Unflipped: v = 0 is the frame buffer's bottom row, the map's north edge (see render).
            mapTexture = new TextureRegion(texture);
            dirty = true;
        }
    }

    /**
     * Releases the frame buffer and all tile textures. Call on the GL thread when the map is no
     * longer used.
     */
    public void dispose() {
        clearTiles();
        if (frameBuffer != null) frameBuffer.dispose();
        frameBuffer = null;
        mapTexture = null;
    }

    private void clearTiles() {
        for (Tile tile : tiles.values()) tile.dispose();
        tiles.clear();
        dirty = true;
    }

    private void load(final Tile tile) {
        byte[] bytes = memCache != null ? memCache.get(tile.url) : null;
        if (bytes == null) bytes = cache != null ? cache.get(tile.url) : null;
        if (bytes != null && tile.show(bytes)) {
            if (memCache != null) memCache.put(tile.url, bytes);
            dirty = true;
            return;
        }
        tile.loading = true;
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(tile.url);
        request.setTimeOut(TIMEOUT_MS);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Read on the network thread; textures and caches are touched on the GL thread.
                int status = httpResponse.getStatus().getStatusCode();
                loaded(tile, status == 200 ? httpResponse.getResult() : null);
            }

            @Override public void failed(Throwable t) { loaded(tile, null); }

            @Override public void cancelled() { loaded(tile, null); }
        });
    }

    private void loaded(final Tile tile, final byte[] bytes) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                tile.loading = false;
                // A tile that left the view meanwhile was disposed: its bytes are only cached.
                boolean live = tiles.get(tile.key) == tile;
                if (bytes == null || bytes.length == 0 || (live && !tile.show(bytes))) {
                    tile.failedAt = TimeUtils.millis();
                    return;
                }
                if (cache != null) cache.put(tile.url, bytes);
                if (memCache != null) memCache.put(tile.url, bytes);
                if (live) dirty = true;
            }
        });
    }

    /**
     * Draws the tiles into the frame buffer. The batch may be inside the stage's begin/end, so
     * its state is saved and restored. Tiles are drawn with v from 0 at the bottom to 1 at the
     * top, which puts the north row at low y: map pixel y grows south, the same as tile y.
     */
    private void render(double left, double bottom) {
        boolean wasDrawing = batch.isDrawing();
        if (wasDrawing) batch.end();
        savedProjection.set(batch.getProjectionMatrix());
        savedTransform.set(batch.getTransformMatrix());
        savedColor.set(batch.getColor());

        frameBuffer.begin();
        Gdx.gl.glClearColor(0.86f, 0.84f, 0.78f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(projection);
        batch.setTransformMatrix(identity);
        batch.setColor(Color.WHITE);
        batch.begin();
        int ts = getTileSize();
        for (Tile tile : tiles.values()) {
            if (tile.texture != null) {
                batch.draw(tile.texture, (float) ((double) tile.x * ts - left),
                        (float) ((double) tile.y * ts - bottom), ts, ts, 0, 0, 1, 1);
            }
        }
        batch.end();
        frameBuffer.end();

        batch.setProjectionMatrix(savedProjection);
        batch.setTransformMatrix(savedTransform);
        batch.setColor(savedColor);
        if (wasDrawing) batch.begin();
    }

    private static class Tile {
        final int x, y;
        final String key, url;
        Texture texture;
        boolean loading, wanted;
        long failedAt = Long.MIN_VALUE / 2;

        Tile(String key, int x, int y, String url) {
            this.key = key;
            this.x = x;
            this.y = y;
            this.url = url;
        }

        /**
         * Decodes PNG/JPEG bytes into the tile's texture; false if they are not an image.
         */
        boolean show(byte[] bytes) {
            Pixmap pixmap = null;
            try {
                pixmap = new Pixmap(bytes, 0, bytes.length);
                dispose();
                texture = new Texture(pixmap);
                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                return true;
            } catch (RuntimeException e) {
                Gdx.app.error("MapManager", "bad tile " + url + ": " + e);
                return false;
            } finally {
                if (pixmap != null) pixmap.dispose();
            }
        }

        void dispose() {
            if (texture != null) texture.dispose();
            texture = null;
        }
    }
}
