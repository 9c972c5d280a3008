/*
 * Builds a depth-displaced grid mesh from an image and draws it into a DepthImageScene. makeCloud
 * picks a grid step from the image size relative to the render target, creates a DepthMesh and
 * applies the depth bitmap. It then fits the mesh to the target by centred cover scaling and draws
 * the mesh and its triangle strips, splitting the strips when their indices would exceed a short.
 * The fallback path skips depth and uses unit steps. width, height, padding, gridSize and
 * depthBitmap are read from the instance and must be set before drawing.
 */
package org.velreren.basecore.widget.depthimage.mesh;

import android.graphics.Bitmap;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.widget.depthimage.render.DepthImageScene;

public class PixelCloudMaker
{
    private boolean depthOnly;
    private String tag = "PixelCloudMaker";

    Bitmap colorBitmap;
    Bitmap depthBitmap;
    /**
     * The bitmaps are recycled on release only when this is true. Their references are dropped
     * either way.
     */
    private boolean ownsBitmaps;

    int paddingX;
    int paddingY;

    int gridSize;

    int width;
    int height;

    /**
     * The fraction trimmed from each side before fitting, so the image edges fall outside the
     * target.
     */
    private float marginX = 0.05f;
    private float marginY = 0.04f;

    private int targetWidth; // 实际渲染的目标
    private int targetHeight;

    public PixelCloudMaker(int blockCount)
    {

    }

    public Bitmap getColorBitmap()
    {
        return colorBitmap;
    }

    public void releaseColorBitmap()
    {
        if(ownsBitmaps && colorBitmap != null) {
            colorBitmap.recycle();
        }
        colorBitmap = null;
    }

    public void releaseBitmaps()
    {
        if(ownsBitmaps) {
            if(depthBitmap != null) {
                depthBitmap.recycle();
            }
            if(colorBitmap != null) {
                colorBitmap.recycle();
            }
        }
        depthBitmap = null;
        colorBitmap = null;
    }

    public void setColorBitmap(Bitmap bitmap)
    {
        colorBitmap = bitmap;
    }

    private void fitToTarget(DepthMesh mesh, int targetWidth, int targetHeight)
    {
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;

        int usedX = (int)(this.width*2*marginX);
        int usedY = (int)(this.height*2*marginY);
        // 按照宽高比放大一点,再记录偏移量
        float ratioX = targetWidth*1.0f/(this.width - usedX);
        float ratioY = targetHeight*1.0f/(this.height - usedY);
        // Takes the larger ratio so the trimmed image covers the target on both axes. For example,
        // a 1000x800 image into a 1080x1920 target trims 100 and 64 pixels, giving ratioX 1.2 and
        // ratioY about 2.609. The scaled image is then 2608x2086, with offsets -764 and -83.
        float ratio = ratioX > ratioY ? ratioX : ratioY;
        int fixedWidth = (int) (this.width * ratio);
        int fixedHeight = (int) (this.height * ratio);

        int offsetX = (this.targetWidth - fixedWidth) >> 1;
        int offsetY = (this.targetHeight - fixedHeight) >> 1;
        emitMesh(mesh, this.targetWidth, this.targetHeight, ratio, offsetX, offsetY);
    }

    private void emitMesh(DepthMesh mesh, int targetWidth, int targetHeight,
                                 float sx, int offsetX, int offsetY) {
        if(mesh != null) {
            // Offsets are converted back to image pixels by dividing by the scale. The image
            // centre is passed as half the width and height.
            mesh.layout(targetWidth, targetHeight, sx, (int)(offsetX/sx), (int)(offsetY/sx),
                    width>>1, height>>1);
        }
    }

    private void makeFallbackCloud(DepthImageScene scene,
                                          int targetWidth, int targetHeight, float fFov)
    {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        int mbw = width;
        int mbh = height;
        int move_block_colum = 1;
        int move_block_row = 1;
        DebugLog.log(tag,"out block " + move_block_colum + " " + move_block_row);
        DepthMesh mesh = new DepthMesh(mbw, mbh, move_block_colum, move_block_row, paddingX, paddingY, gridSize);
        scene.setTextureCoords(mesh.getVertexBuffer());

        fitToTarget(mesh, targetWidth, targetHeight);
        mesh.draw(scene);
        short columns = (short) mesh.getColumnCount();
        short rows = (short) mesh.getRowCount();
        int rowSegments = mesh.getRowSegments();
        short[][] arrays = new short[2][];
        // Reserves index room for one strip of (columns + 1) * 2 entries per row segment.
        arrays[0] = new short[(columns + 1) * 2 * rowSegments];
        int base = rows -1;
        mesh.drawStrip(scene, arrays, base, 0);
    }

    public boolean makeCloud(DepthImageScene scene, int targetWidth,
                             int targetHeight, float fFov, boolean buildMesh)
    {
        // Both fallback paths draw the same flat mesh. They differ only in the return value, which
        // is true when no block size was computed.
        if (depthOnly) {
            makeFallbackCloud(scene, targetWidth, targetHeight, fFov);
            return false;
        }

        if (!buildMesh) { // 如果没有计算分块大小
            makeFallbackCloud(scene, targetWidth, targetHeight, fFov);
            return true;
        }

        Bitmap bitmap = this.depthBitmap;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        int mbw = width;
        int mbh = height;

        int move_block_colum = computeStep(mbw, targetWidth);
        int move_block_row;
        // When the column step hits the 500 cap, the row step follows the target aspect instead,
        // for example 500*1920/1080 = 888. The reverse applies when only the row step is capped.
        if(move_block_colum == 500) {
            move_block_row = move_block_colum*targetHeight/targetWidth;
        } else {
            move_block_row = computeStep(mbh, targetHeight);
            if(move_block_row == 500) {
                move_block_colum = move_block_row*targetWidth/targetHeight;
            }
        }
        DebugLog.log(tag,"out block " + move_block_colum + " " + move_block_row);
        DepthMesh mesh = new DepthMesh(mbw, mbh, move_block_colum, move_block_row, paddingX, paddingY, gridSize);
        scene.setTextureCoords(mesh.getVertexBuffer());

        mesh.applyDepth(bitmap, (short)fFov);
        fitToTarget(mesh, targetWidth, targetHeight);
        // draw
        mesh.draw(scene);
        short columns = (short) mesh.getColumnCount();
        short rows = (short) mesh.getRowCount();
        int rowSegments = mesh.getRowSegments();
        int stripLength = (columns + 1)*2;
        int indexCount = stripLength*rowSegments;
        // 32767 is the largest short index. For example, 500 columns give strips of 1002 indices,
        // so batches of 32 quad rows are drawn and the last batch takes the remainder.
        if (indexCount > 32767) {
            // split into several strips that stay within the short index range
            int maxRowSegments = 32767/stripLength;
            int quadRows = rows - 1;
            short[][] arrays = new short[2][];
            arrays[0] = new short[(columns + 1)*quadRows*2];
            for (int i = 0; i < quadRows; i += maxRowSegments) {
                int base;
                if(i+maxRowSegments < quadRows) {
                    base = maxRowSegments;
                } else {
                    base = quadRows - i;
                }
                mesh.drawStrip(scene, arrays, base, i*columns);
            }

        } else {
            short[][] arrays = new short[2][];
            arrays[0] = new short[indexCount];
            mesh.drawStrip(scene, arrays, rows - 1, 0);
        }
        return false;
    }

    private int computeStep(int length, int targetLength)
    {
        // The step is the image length divided by a whole factor of at least 2, then clamped to
        // 1..500. Length 4000 with target 1080 gives factor 3 and 1333, capped to 500; length 1000
        // with target 1080 gives factor 2 and 500. targetLength must be non-zero.
        int step = length/targetLength;
        if (step < 2) {
            step = 2;
        }
        step = length/step;
        if (step > 500) {
            step = 500;
        } else if(step < 1) {
            step = 1;
        }
        return  step;
    }

}
