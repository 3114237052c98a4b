/*
 * Positions a camera over a battle grid and converts grid coordinates into world and screen
 * positions. The constructor places, aims, rotates and shifts the camera, then derives cellSize.
 * calculatePosition uses cellSize to scale grid cells into world units, and
 * calculateScreenPosition projects that world point through the same camera.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.belreno.game.BelreNoConfig;

public class BattleGrid {
    private Camera mCamera;

    private int mWidth;
    private int mHeight;

    public float gridOffsetY = 2.5f;
    public float gridOffsetX = 1.0f;

    private float cellSize;

    public BattleGrid(Camera camera, int width, int height) {
        mCamera = camera;

        mWidth = width;
        mHeight = height;

        final float tan = 0.4f;

        // The camera distance scales with grid height; a height of 5 gives a z distance of 2.
        float zDistance = tan*mHeight;
        mCamera.position.set(0f, 2f, zDistance);

        mCamera.lookAt(0,0,0);
        mCamera.near = 0.1f;
        mCamera.far = 100f;
        // After aiming at the origin, the camera is swung 40 degrees around the world Y axis,
        // keeping it pointed at the origin.
        mCamera.rotateAround(Vector3.Zero, Vector3.Y, -40);

        Vector3 center = new Vector3(mCamera.viewportWidth / 2f, 0f, 0f);
        // This unprojects the top-centre screen point on the near plane, and the camera is then
        // shifted vertically by minus that point's world z.
        mCamera.unproject(center);
        mCamera.translate(0, -center.z, 0);

        mCamera.update();

        // With height 5 and offset 2.5 this gives (2 + 2.5 − 1) × 2 / 7.5 ≈ 0.933 world units per
        // cell.
        this.cellSize = (zDistance + gridOffsetY - mHeight * 0.2f ) * 2 / ( mHeight + gridOffsetY);
    }

    public BattleGrid(Camera camera) {
        this(camera, BelreNoConfig.BATTLE_GRID_W, BelreNoConfig.BATTLE_GRID_H);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Vector3 calculatePosition(float x, float y, Vector3 out) {
        // X is negated, so larger grid x lies toward negative world x; the offsets move the grid
        // origin, so cell (1, 2.5) maps to the world origin.
        out.set(-(x-gridOffsetX)*cellSize, 0 , (y-gridOffsetY)*cellSize);
        return out;
    }

    public Vector3 calculatePosition(float x, float y, float z, Vector3 out) {
        out.set(-(x-gridOffsetX)*cellSize, z*cellSize, (y-gridOffsetY)*cellSize);
        return out;
    }

    public Vector3 calculateScreenPosition(float x, float y, float z, Vector3 out) {
        calculatePosition(x,y, out);
        // Here z is added in raw world units after scaling, unlike the four-argument
        // calculatePosition, which multiplies z by cellSize.
        out.y += z;
        return mCamera.project(out, 0, 0, mCamera.viewportWidth, mCamera.viewportHeight);
    }

}
