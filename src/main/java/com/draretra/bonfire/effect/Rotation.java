/*
 * Draws the source into dest rotated, mirrored and scaled according to an orientation code from 1
 * to 8 and a scale factor, and reports the output size. Each code selects a 0, 90, 180 or 270
 * degree turn and whether to mirror horizontally, and apply draws one sprite through a new
 * SpriteBatch each call.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.draretra.bonfire.page.RenderTarget;

public class Rotation  extends Filter {

    protected int orientation;
    protected float scale;

    public Rotation(Params params) {
        super(params);
    }

    @Override
    public Filter createInstance(Params param) {
        return new Rotation(param);
    }

    /**
     * Codes 1 to 4 swap dx and dy and fall through, and the final assignment swaps again, so 1 to
     * 4 keep the size and 5 to 8 exchange it. With scale 1 and (400, 300), code 6 gives (300, 400)
     * and code 1 gives (400, 300). Any other code, 0 included, gives -1 times scale for both.
     */
    @Override
    public Offset getOutputSize(Offset offset) {
        int dx = offset.dx;
        int dy = offset.dy;
        switch (orientation) {
            case 1:
            case 2:
            case 3:
            case 4:
                int tmp = dx;
                dx = dy;
                dy = tmp;
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            default:
                dx = -1;
                dy = -1;
        }
        offset = new Offset();
        offset.dx = (int) (dy * scale);
        offset.dy = (int) (dx * scale);
        return offset;
    }

    @Override
    public void apply(RenderTarget src, RenderTarget dest) {
        if (src != null) {
            // Codes outside 0 to 8, and 0 itself, are treated as 1, which means no turn and no
            // mirror.
            if (orientation > 8 || orientation < 0) {
                orientation = 1;
            }
            if (orientation == 1 || orientation == 0) {
                orientation = 1;
            }

            float dstWidth = dest.getWidth();
            float dstHeight = dest.getHeight();

            float angle = 0.0f;
            // Codes 2, 4, 5 and 7 mirror. Angles are 0 for 1 and 2, 180 for 3 and 4, 90 for 5 and
            // 6, and 270 for 7 and 8, so code 5 is a mirror plus a 90 degree turn.
            boolean flipX = false;
            switch (orientation) {
                case 1:
                case 3:
                case 6:
                case 8:
                    break;
                case 2:
                case 4:
                case 5:
                case 7:
                    flipX = true;
                    break;
            }
            switch (orientation) {
                case 1:
                case 2:
                    break;
                case 3:
                case 4:
                    angle = 180.0f;
                    break;
                case 5:
                case 6:
                    angle = 90.0f;
                    break;
                case 7:
                case 8:
                    angle = 270.0f;
                    break;
            }
            float halfWidth = dstWidth / 2.0f;
            float halfHeight = dstHeight / 2.0f;
            com.badlogic.gdx.graphics.g2d.Sprite sprite = new com.badlogic.gdx.graphics.g2d.Sprite(src.getTexture());
            // The sprite is centred on dest and scaled and rotated about its own centre. The
            // vertical flip applies for every code.
            sprite.setCenter(halfWidth, halfHeight);
            sprite.setOriginCenter();
            sprite.setScale(scale);
            sprite.flip(flipX, false);
            sprite.setRotation(angle);
            sprite.flip(false, true);
            if (dest != null) {
                dest.begin();
            }
            com.badlogic.gdx.graphics.g2d.SpriteBatch batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch(1, null);
            batch.begin();
            OrthographicCamera camera = new OrthographicCamera();
            camera.setToOrtho(false, dstWidth, dstHeight);
            new ScalingViewport(Scaling.none, dstWidth, dstHeight, camera);
            batch.setProjectionMatrix(camera.combined);
            // dest is cleared to opaque black first, so areas the sprite leaves uncovered stay
            // black.
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            sprite.draw(batch);
            batch.end();
            if (dest != null) {
                dest.end();
            }
            batch.dispose();
        }
    }

    @Override
    public void applySettings(Params params) {
        // orientation must be present, because the cast unboxes it and a missing key throws. scale
        // is optional, defaults to 1 and must be a Float when given.
        orientation = (int) params.get("orientation");
        if (orientation > 8 || orientation < 0) {
            orientation = 1;
        }
        scale = 1.0f;
        Object obj = params.get("scale");
        if (obj != null) {
            scale = (float) obj;
        }
    }
}
