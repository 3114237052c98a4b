/*
 * Renders a map texture from the map manager onto a flat quad in the XZ plane and views it with a
 * perspective camera that orbits the origin about the Y axis. The map quad is one model unit wide,
 * and gScale converts map pixels into those units. Each draw re-centres marker positions on the
 * map manager's camera position and eases the zoom toward its target by changing the field of
 * view. Markers come from a static pool shared by every widget. Clicks cast a pick ray onto the y
 * = 0 plane and test it against the rectangles where markers were last drawn. Markers get zero
 * size until setMarkerPosition has filled angScope.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.BelreNoConfig;
import com.belreno.map.info.MapManager;
import com.belreno.map.util.GeoPosition;
import com.drataro.utils.Geom;

public class Map3dWidget extends WidgetGroup
{
    /**
     * The camera sits above the target and slightly in front of it, so it looks steeply down at
     * the map plane.
     */
    public static final Vector3 CAM_POS = new Vector3(0, 0.3f, 0.1f);
    public static final Vector3 CAM_TARGET = new Vector3(0, 0, 0);
    public static final float MAX_ZOOM = 2;
    public static final float MIN_ZOOM = 1;
    private PerspectiveCamera camera;
    private ModelBatch modelBatch;
    private ModelInstance model;

    private MapManager mapManager;
    private int tileSize;

    /**
     * zoomFactor is the current value; draw moves it toward desiredZoomFactor a little on every
     * frame.
     */
    private float zoomFactor = 1;
    private float desiredZoomFactor = 1;

    private GeoPosition markerPosition = new GeoPosition(0, 0);
    /**
     * Pixel change per degree along x and y near markerPosition, already multiplied by tileSize;
     * it is zero until calcAngScope runs.
     */
    private Vector2 angScope = new Vector2();
    /**
     * Static, so a new widget applies the last orbit angle in its constructor and resumes where
     * the previous one stopped.
     */
    private static float cachedAngle;

    private Array<Marker> markers = new Array<Marker>();
    private boolean isMarkersVisible = false;
    /**
     * One over the map texture region width, which turns map pixels into model units where the
     * quad spans -0.5 to 0.5.
     */
    private float gScale = 1;

    /**
     * Scratch vectors reused to avoid per-frame allocation; calcPosition uses tmp2 and draw uses
     * tmp3.
     */
    private Vector3 tmp2 = new Vector3();
    private Vector3 tmp3 = new Vector3();

    public Map3dWidget(ModelBatch modelBatch, MapManager mapManager)
    {
        this.modelBatch = modelBatch;
        this.mapManager = mapManager;
        this.tileSize = mapManager.getTileSize();

        // Must run before any marker math because it sets gScale.
        model = createMapModel();

        camera = new PerspectiveCamera(67,
                BelreNoConfig.virtualWidth,
                BelreNoConfig.virtualHeight);
        resetCamera();
        // Applied after resetCamera has placed the camera, so the stored angle orbits it from the
        // default position.
        doRotate(cachedAngle);
    }

    public void draw(Batch batch, float parentAlpha)
    {
        mapManager.update();
        // The diffuse texture is set again each frame so the quad shows whatever texture the
        // manager returns after update.
        model.materials.get(0).set(TextureAttribute.createDiffuse(mapManager.getMapTexture()));
        modelBatch.begin(camera);
        modelBatch.render(model);
        if (isMarkersVisible)
        {
            for (Marker marker : markers)
            {
                // Geo position goes to pixels, is scaled by tileSize, is made relative to the
                // manager's camera so the view centre lands at the origin, and is then scaled to
                // model units; tmp3.y is passed as the Z coordinate.
                mapManager.geoInPixels(marker.pos, tmp3);
                tmp3.scl(tileSize, tileSize, 1);
                tmp3.sub(mapManager.getCamera().position);
                tmp3.scl(gScale);
                marker.draw(modelBatch,
                        (float) (marker.latSize * angScope.x * gScale),
                        (float) (marker.lngSize * angScope.y * gScale),
                        tmp3.x, tmp3.y, cachedAngle);
            }
        }

        modelBatch.end();
        if (isZooming())
        {
            final float ZOOM_ACCELERATION = 0.1f;
            // Each frame closes 10% of the remaining gap, e.g. from 1 toward 2: 1.1, 1.19, 1.271,
            // and so on until isZooming reports a gap of 0.01 or less.
            zoomFactor += (desiredZoomFactor - zoomFactor) * ZOOM_ACCELERATION;
            applyZoom();
        }
    }


    public void setMarkerPosition(GeoPosition position)
    {
        // Compared before setTo overwrites markerPosition; angScope is recomputed only when the
        // position actually moves.
        boolean changed = !this.markerPosition.equals(position);
        markerPosition.setTo(position);
        Vector2 markerPx = mapManager.geoInPixels(position);
        markerPx.scl(tileSize, tileSize);
        mapManager.setCameraPos(markerPx.x, markerPx.y);

        if (changed) calcAngScope();
    }

    public void setMarkersVisible(boolean isVisible)
    {
        isMarkersVisible = isVisible;
    }

    public void clearMarkers()
    {
        // Rewinds the shared static pool, so later addMarker calls from any widget reuse Marker
        // objects handed out before this call.
        Marker.freePool();
        markers.clear();
    }

    // size in angular degrees
    public Marker addMarker(double sizeLat, double sizeLng, TextureRegion tex, TextureRegion altTex)
    {
        // setData clears the drawn flag, so a reused marker cannot be hit until it has been drawn
        // again.
        Marker marker = Marker.obtain(sizeLat, sizeLng, tex, altTex);
        markers.add(marker);
        return marker;
    }

    public static interface ClickListener
    {
        public void handleMapClick(Marker hitMarker);
    }

    public Vector3 calcPosition(GeoPosition geoPos, Vector3 out)
    {
        mapManager.geoInPixels(geoPos, tmp2);
        tmp2.scl(tileSize, tileSize, 1);
        tmp2.sub(mapManager.getCamera().position);
        tmp2.scl(gScale);

        // Moves the 2D map offset onto the XZ plane that the map quad lies in.
        tmp2.set(tmp2.x, 0, tmp2.y);

        out.set(tmp2);

        camera.project(out,
                0, 0,
                BelreNoConfig.virtualWidth, BelreNoConfig.virtualHeight);

        // Replaces the projected depth with a factor based on screen height, where y = 0 is the
        // bottom: y = 0 gives 1.3, which is capped to 0.8, and y = virtualHeight gives 0.3.
        out.z = Math.min(0.8f, (BelreNoConfig.virtualHeight * 1.3f - out.y) / BelreNoConfig.virtualHeight);
        return out;
    }

    public float getZoom()
    {
        return zoomFactor;
    }

    public float getPlainZoom()
    {
        // At the minimum 60 degree field of view this gives 0.75 / sin 30 = 1.5.
        return 0.75f / MathUtils.sinDeg(camera.fieldOfView / 2);
    }

    public void setZoom(float factor)
    {
        // Only the target is set; draw eases the current zoom toward it.
        desiredZoomFactor = Math.max(MIN_ZOOM, Math.min(factor, MAX_ZOOM));
    }

    public void zoomBy(float amount, boolean zoomOut)
    {
        desiredZoomFactor *= amount;
        // Overshooting wraps to the opposite end when zoomOut is true, e.g. 1.8 × 1.25 = 2.25
        // becomes MIN_ZOOM; otherwise the value is clamped.
        if (desiredZoomFactor > MAX_ZOOM) desiredZoomFactor = (zoomOut) ? MIN_ZOOM : MAX_ZOOM;
        else if (desiredZoomFactor < MIN_ZOOM) desiredZoomFactor = (zoomOut) ? MAX_ZOOM : MIN_ZOOM;
    }

    public boolean isZooming()
    {
        return Math.abs(desiredZoomFactor - zoomFactor) > 0.01;
    }

    public void rotate(float xRot)
    {
        // The stored angle is normalized, but the camera is turned by the raw delta because its
        // position already holds the earlier rotation.
        cachedAngle += xRot;
        cachedAngle = (float) Geom.normalizeAngle(cachedAngle);
        doRotate(xRot);
    }

    public void pan(float x, float y, float diffX, float diffY)
    {
        int halfScrWidth = Gdx.graphics.getWidth() / 2;

        // Screen y grows downward, so rightVert is 1 in the lower half. The sign depends on the
        // quadrant so that dragging around the centre turns the view one way. For example, a
        // horizontal drag one screen-width long in the lower half gives xRot 1 and a rotation of
        // -180 degrees.
        int rightVert = (y > Gdx.graphics.getHeight() / 2) ? 1 : -1;
        int sideVert = (x > halfScrWidth) ? 1 : -1;

        float xRot = rightVert * diffX / Gdx.graphics.getWidth();
        float yRot = sideVert * diffY / Gdx.graphics.getHeight();

        float factor = 180;
        rotate((yRot - xRot) * factor);
    }

    public void click(float x, float y)
    {
        Ray tapRay = camera.getPickRay(x, y);
        // Solves origin.y + t·direction.y = 0 to find where the ray meets the map plane.
        float t = -tapRay.origin.y / tapRay.direction.y;
        Vector3 tap = new Vector3();
        tap.set(tapRay.direction);
        tap.scl(t);
        tap.add(tapRay.origin);
        for (Marker marker : markers)
        {
            // Only the first marker hit is reported, and the loop stops there even when no
            // listener is set.
            if (marker.hit(tap.x, tap.z))
            {
                if (clickListener != null)
                {
                    clickListener.handleMapClick(marker);
                }
                break;
            }
        }
    }

    private void calcAngScope()
    {
        Vector2 geoPx = mapManager.geoInPixels(markerPosition);
        geoPx.scl(tileSize, tileSize);
        // Finite difference: moving latitude and longitude by 0.001 degrees and dividing the pixel
        // change by that step gives pixels per degree.
        final float STEP = 0.001f;
        GeoPosition tmpGeoPos = new GeoPosition(markerPosition.getLatitude()+STEP, markerPosition.getLongitude()+STEP);
        Vector2 markerPxStep = mapManager.geoInPixels(tmpGeoPos);
        markerPxStep.scl(tileSize, tileSize);

        float pxDiffX = Math.abs(markerPxStep.x - geoPx.x);
        float pxDiffY = Math.abs(markerPxStep.y - geoPx.y);
        angScope.set(pxDiffX/ STEP, pxDiffY/ STEP);
    }

    private void doRotate(float xRot)
    {
        // Orbits the camera about the vertical axis through the origin by xRot degrees.
        camera.rotateAround(CAM_TARGET, Vector3.Y, xRot);
        camera.update();
    }

    /**
     * May be null; click then ignores hits.
     */
    public Map3dWidget.ClickListener clickListener;

    private void resetCamera()
    {
        camera.near = 0.01f;
        // A far plane of 3 easily covers the quad, whose corners lie within about 0.7 units of the
        // origin.
        camera.far = 3;
        camera.position.set(CAM_POS);
        camera.lookAt(CAM_TARGET);
        camera.update();
        // Sets the field of view to match zoomFactor after the reset.
        applyZoom();
    }

    private void applyZoom()
    {
        final float MAX_FOV = 85;
        final float MIN_FOV = 60;
        // Linear map from zoom 1 to 60 degrees and zoom 2 to 85 degrees; e.g. 1.5 gives 72.5. A
        // larger zoomFactor widens the view, so the map looks smaller.
        camera.fieldOfView = MIN_FOV + (zoomFactor - MIN_ZOOM) * (MAX_FOV - MIN_FOV) / (MAX_ZOOM - MIN_ZOOM);
        camera.update();
    }

    /** Releases the map quad that this widget built; the screen calls it when it is removed. */
    public void dispose()
    {
        model.model.dispose();
    }

    private ModelInstance createMapModel()
    {
        ModelBuilder modelBuilder = new ModelBuilder();
        Material materialGrid = new Material();

        mapManager.update();
        TextureRegion mapTexture = mapManager.getMapTexture();
        // For a 1024 × 512 region, gScale is 1/1024 and h is 0.25, so the quad is 1 × 0.5 units
        // and keeps the texture's aspect ratio.
        gScale = 1 / (float) mapTexture.getRegionWidth();
        float h = gScale * (mapTexture.getRegionHeight() * 0.5f);

        materialGrid.set(TextureAttribute.createDiffuse(mapTexture));
        // The map quad is drawn without blending.
        materialGrid.set(new BlendingAttribute(false, 1));

        Model mapQuad = modelBuilder.createRect(-0.5f, 0, h,
                0.5f, 0, h,
                0.5f, 0, -h,
                -0.5f, 0, -h,
                1f, 1f, 1f,
                materialGrid,
                Usage.Position | Usage.TextureCoordinates);
        return new ModelInstance(mapQuad);
    }

    /**
     * A single rectangle model whose transform is exposed directly, so Marker can rewrite it on
     * every draw.
     */
    private static class Face3D
    {
        private ModelInstance mi;
        private boolean hasTexture = false;
        private Matrix4 transform;

        public Face3D(float x00, float y00, float z00,
                      float x10, float y10, float z10,
                      float x11, float y11, float z11,
                      float x01, float y01, float z01)
        {
            final ModelBuilder modelBuilder = new ModelBuilder();
            final Material materialXY = new Material();

            Model model = modelBuilder.createRect(
                    x00, y00, z00,
                    x10, y10, z10,
                    x11, y11, z11,
                    x01, y01, z01,
                    1f, 1f, 1f,
                    materialXY,
                    Usage.Position | Usage.TextureCoordinates);

            mi = new ModelInstance(model);
            transform = mi.transform;
        }

        public Face3D setTexture(TextureRegion tex)
        {
            final Material materialXY = mi.materials.get(0);
            if (tex == null)
            {
                materialXY.remove(TextureAttribute.Diffuse);
            }
            else materialXY.set(TextureAttribute.createDiffuse(tex));
            // draw renders only when a texture is set, so a face with just a colour stays
            // invisible.
            hasTexture = (tex != null);
            return this;
        }

        public Face3D setBlending(boolean blending)
        {
            // Standard alpha blending, so transparent texels of marker textures show the map
            // beneath.
            mi.materials.get(0).set(new BlendingAttribute(blending, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
            return this;
        }

        public Face3D setColor(Color color)
        {
            final Material material = mi.materials.get(0);
            if (color != null)
            {
                material.set(ColorAttribute.createDiffuse(color));
            }
            else
            {
                material.remove(ColorAttribute.Diffuse);
            }
            return this;
        }

        public void draw(ModelBatch batch)
        {
            if (hasTexture) batch.render(mi);
        }
    }

    public static class Marker
    {
        private double latSize;
        private double lngSize;
        private GeoPosition pos = new GeoPosition(0, 0);
        private Object userObject;
        /**
         * Height-to-width ratio of the upright face.
         */
        private float aspectZ = 1;
        private Face3D faceXY;
        private Face3D faceZ;
        private static Array<Marker> pool = new Array<Marker>();
        /**
         * Index of the next free pooled marker; slots below it are in use.
         */
        private static int pointer = 0;
        private boolean drawn = false;
        private float x, y, w, h;
        private static float GAP = 0.0001f;
        private static final int STOCK = 64;

        private Marker()
        {
            // The flat face is a unit square raised by GAP so it does not fight for depth with the
            // map quad at y = 0; the upright face stands on the plane from y 0 to 1.
            faceXY = new Face3D(-0.5f, GAP, 0.5f,   0.5f, GAP, 0.5f,  0.5f, GAP, -0.5f,  -0.5f, GAP, -0.5f);
            faceXY.setBlending(true);
            faceZ = new Face3D(-0.5f, 0,0,   0.5f, 0,0,  0.5f,1,0,  -0.5f,1,0);
            faceZ.setBlending(true);
        }

        public static Marker obtain(double sizeLat, double sizeLng, TextureRegion tex, TextureRegion altTex)
        {
            if(pointer >= pool.size)
            {
                // Grows the pool to at least 64 spare markers beyond pointer; from an empty pool
                // this creates 65.
                while(pointer + STOCK >= pool.size)
                {
                    pool.add(new Marker());
                }
            }

            Marker result = pool.get(pointer);
            pointer++;
            result.setData(sizeLat, sizeLng, tex, altTex);
            return result;
        }

        public static void freePool()
        {
            pointer = 0;
        }

        public void draw(ModelBatch batch, float w, float h, float x, float y, float rot)
        {
            faceXY.transform.idt();
            faceXY.transform.translate(x, 0, y);
            faceXY.transform.scale(w, 1, h);
            faceXY.draw(batch);

            faceZ.transform.idt();
            faceZ.transform.translate(x, 0, y);
            // Turned about Y by the same angle that the camera has orbited, so the upright face
            // keeps a constant orientation to the view.
            faceZ.transform.rotate(Vector3.Y, rot);
            faceZ.transform.scale(w, aspectZ * w, 1);

            faceZ.draw(batch);

            drawn = true;
            // The last drawn centre and size are kept for hit; x and y here are plane X and Z.
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public Marker setPosition(GeoPosition geoPosition)
        {
            pos.setTo(geoPosition);
            return this;
        }

        public Marker setTexXY(TextureRegion texture)
        {
            faceXY.setTexture(texture);
            return this;
        }

        public Marker setColor(Color color)
        {
            faceXY.setColor(color);
            return this;
        }

        public Object getUserObject()
        {
            return userObject;
        }

        public Marker setUserObject(Object userObject)
        {
            this.userObject = userObject;
            return this;
        }

        public boolean hit(float tapX, float tapY)
        {
            // A rectangle centred on the last draw with strict bounds, so taps exactly on an edge
            // miss.
            return drawn &&
                    tapX > x - w / 2 && tapX < x + w / 2 &&
                    tapY > y - h / 2 && tapY < y + h / 2;
        }

        private Marker setData(double sizeLat, double sizeLng, TextureRegion tex, TextureRegion altTex)
        {
            latSize = sizeLat;
            lngSize = sizeLng;
            faceXY.setTexture(tex);
            faceZ.setTexture(altTex);
            drawn = false;
            return this;
        }
    }
}
