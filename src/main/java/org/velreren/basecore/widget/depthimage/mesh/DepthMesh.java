/*
 * Builds a regular grid of vertices over a mesh area, raises each vertex by a depth read from a
 * bitmap, and turns the grid into vertex and index data for a DepthImageScene. The constructor
 * creates the grid in mesh pixels. applyDepth and getVertexBuffer read those pixel coordinates, so
 * they belong before layout, which rewrites the same arrays into view-centered coordinates. layout
 * must also precede draw, which reads the offsets and view size that layout stores. drawStrip adds
 * triangle-strip indices over the grid's rows.
 */
package org.velreren.basecore.widget.depthimage.mesh;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.widget.depthimage.render.DepthImageScene;

public class DepthMesh {
    /**
     * Vertex coordinates are stored row by row, so the vertex at row r and column c is at index
     * r*columns+c; buildGrid fills them in mesh pixels and layout later overwrites them in place.
     */
    short vertexX[];
    short vertexY[];
    /**
     * Per-vertex depth, null until applyDepth runs; draw checks for null to choose a flat mesh.
     */
    short vertexDepth[];

    int width;
    int height;

    int meshWidth;//输入的mesh宽度
    int meshHeight;//输入的mesh高度

    int rowSegments;//高分块
    int rows;
    int columns;
    short baseDepth = 25;
    /**
     * -1 means unset; layout then uses the crop width and height as the center.
     */
    int centerX = -1;
    int centerY = -1;
    float maxDepth= 0;
    /**
     * applyDepth raises this by baseDepth and remaps it like the vertex depths; draw passes it to
     * the scene divided by baseDepth.
     */
    float depthLimit;
    private int viewWidth;
    private int viewHeight;
    /**
     * Filled by layout and read by draw, so layout must run first.
     */
    private float[] offsets;

    public DepthMesh ( int mesh_width, int mesh_height , int cols, int rowSeg
    ,int centerX,int centerY,float depthLimit)
    {
        buildGrid(mesh_width, mesh_height, cols, rowSeg);
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthLimit = depthLimit;
    }

    private void buildGrid(int width, int height, int colSegments, int rowSegments)
    {
        meshHeight = height;
        meshWidth = width;
        rows = rowSegments + 1;
        columns = colSegments + 1;
        int count = rows * columns;
        vertexX = new short[count];
        vertexY = new short[count];

        DebugLog.log("LTTLST", "mesh item count " + count);
        // Example: width 100 and 4 column segments give stepX 25 and x values 0, 25, 50, 75, 100;
        // the short casts truncate fractional steps.
        float stepX = (width * 1.0f) / colSegments;
        float stepY = height * 1.0f / rowSegments;

        this.rowSegments = rowSegments;

        short x[] = new short[columns];
        for (int i = 0; i < columns; i++) {
            x[i] = (short)(i*stepX);
        }

        short y[] = new short[rows];
        for (int i = 0; i < rows; i++) {
            y[i] = (short)(i*stepY);
        }

        int pix = 0;
        for (int i = 0; i < rows; ++i ) {
            for (int j = 0; j < columns; ++j) {
                vertexX[pix] = x[j];
                vertexY[pix] = y[i];
                pix++;
            }
        }
    }

    public int getColumnCount()
    {
        return columns;
    }

    public int getRowSegments()
    {
        return rowSegments;
    }

    public FloatBuffer getVertexBuffer()
    {

        FloatBuffer vertexBuffer;
        int size = vertexX.length;
        // Two floats of four bytes each per vertex, in a direct buffer with native byte order,
        // which is the form OpenGL reads.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(size * 2 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        float mw = meshWidth;
        float mh = meshHeight;

        // Dividing by the mesh size gives values from 0 to 1 only while the arrays still hold mesh
        // pixels, before layout rewrites them.
        for (int i = 0; i < size; i++)
        {
            vertexBuffer.put( vertexX[i] / mw );
            vertexBuffer.put( vertexY[i] / mh );

        }
        // Rewinds so the consumer reads from the first vertex.
        vertexBuffer.position(0);

        return vertexBuffer;
    }

    public void applyDepth(Bitmap bitmap,short baseDepth) {
        if ( bitmap == null ) return;

        int size = vertexX.length;
        vertexDepth  = new short[size];
        this.baseDepth = baseDepth;
        int w = bitmap.getWidth() - 1;
        int h = bitmap.getHeight() - 1;

        int px, py;
        float vx, vy;
        int vertexIndex = 0;
        for (int i = 0; i < size; i++) {
            vx = vertexX[i];
            vy = vertexY[i];

            // The last grid column and row lie on the mesh width and height, one past the last
            // pixel index when bitmap and mesh match, so they are clamped to the last pixel.
            if ( vx > w ) vx = w;
            if ( vy > h ) vy = h;

            px = (int)vx;
            py = (int)vy;
            try {
                // Depth is the green channel, 0 to 255, raised by baseDepth.
                int depth = Color.green( bitmap.getPixel(px,py) );
                vertexDepth[vertexIndex] = (short)(depth + this.baseDepth);

                if (vertexDepth[vertexIndex] > maxDepth) {
                    maxDepth = vertexDepth[vertexIndex];
                }

                vertexIndex ++;
            }catch (Exception e)
            {
                DebugLog.logError("ZBlendMesh", "on exception ");
            }
        }

        //        对数据进行修正，保证所有的点都大于特定值
//        并且比原来的值大，所有进行特殊的计算
        float multiplier = (maxDepth - 0.8f * baseDepth ) / maxDepth;

        // multiplier and depthLimitAdd form a linear map that keeps maxDepth fixed and lifts zero
        // to 0.8*baseDepth. With baseDepth 25 and maxDepth 280, multiplier is 260/280 and
        // depthLimitAdd is 20, so 280 stays 280 and 25 becomes about 43. depthLimit, after gaining
        // baseDepth, goes through the same map.
        depthLimit += baseDepth;
        float depthLimitAdd = maxDepth * (1 - multiplier) ;//用来移动深度值，之前的偏移深度值在这个地方处理

        float depthLimitTmp = (int)(depthLimit * multiplier + depthLimitAdd);

        // The remapped limit is capped at 20000.
        if(depthLimitTmp>20000) depthLimit = 20000f;
        else
            depthLimit = depthLimitTmp;
        for(int i=0;i<vertexDepth.length;i++){
            float temp = (int)(vertexDepth[i]*multiplier + depthLimitAdd);
            try{
                // Adds 1.0322 raised to the distance from depthLimit: under 1 for depths below the
                // limit and growing exponentially above it, so depths past the limit are pushed
                // further out.
                temp = (float)(temp + Math.pow(1.0322,(temp-depthLimit)));
                // maxDepth follows the largest adjusted depth, capped at 20000 like depthLimit.
                if(temp > maxDepth)
                {
                    if(temp > 20000 )temp = 20000;
                    maxDepth = temp;
                }
                vertexDepth[i] = (short)temp;
            }catch (Exception e){
                DebugLog.logError("ZBlendMesh", "on exception ");
            }
        }

    }

    /**
     * Converts the grid in place from mesh pixels to view coordinates centered on the view with y
     * pointing up: x' = (x + offset_left) * s - viewWidth/2 and y' = viewHeight/2 - (y +
     * offset_top) * s. Example: a 200 by 100 view with s 1 and zero offsets maps (0, 0) to (-100,
     * 50). Each call transforms the values left by the previous call.
     */
    public void layout( int viewWidth, int viewHeight,float s, int offset_left, int offset_top,
                        int cropWidth,int cropHeight)
    {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        float scale = s;

        this.width =  cropWidth;
        this.height = cropHeight;

        if (centerX < 0 ) {
            centerX = this.width;
        }
        if( centerY < 0 ) {
            centerY = this.height;
        }

        // Distance of the chosen center from the view's center, shifted by the crop offsets and
        // scaled like the vertices.
        offsets = new float[]{ centerX - (viewWidth>>1),
                centerY - (viewHeight>>1)};

        offsets[0] = (offsets[0] + offset_left) * scale;
        offsets[1] = (offsets[1] + offset_top) * scale;

        int size = vertexX.length;
        int vwo = viewWidth >> 1;
        int vho = viewHeight >> 1;
        for (int i = 0; i < size; i++) {
            vertexX[i] = (short)((vertexX[i] + offset_left)* scale - vwo);
            vertexY[i] = (short)(vho - (vertexY[i] + offset_top)*scale);
        }
    }

    /**
     * Dividing by half the view size puts points inside the view between -1 and 1. Three floats
     * per vertex go to the scene, together with the horizontal center offset in the same units and
     * depthLimit/baseDepth.
     */
    public void draw(DepthImageScene scene)
    {
        int size = vertexX.length;

        FloatBuffer buffer =  VertexBuffer.allocate(size*3);

        float wo = viewWidth >> 1;
        float ho = viewHeight >> 1;
        float offsetX = offsets[0]/wo;

        float base = baseDepth;
        float vOffsetZ = baseDepth/(float)baseDepth;

        int vertexIndex = 0;
        if(vertexDepth == null)
        {

            // Without depth data every vertex sits on the plane z = -3.
            for(int i = 0;i<size;i++) {
                float vx = vertexX[vertexIndex] / wo;
                float vy = vertexY[vertexIndex] / ho;
                float vz = -(3 );

                buffer.put(vx);
                buffer.put(vy);
                buffer.put(vz);
                vertexIndex++;
            }
        }
        else{
            for(int i = 0;i<size;i++)
            {
                float vx = vertexX[vertexIndex]/wo;
                float vy = vertexY[vertexIndex]/ho;
                // Depth is expressed in units of baseDepth and shifted by vOffsetZ, then negated
                // so larger depth values move toward negative z.
                float vz = -(vertexDepth[i] / base - vOffsetZ);
                buffer.put(vx);
                buffer.put(vy);
                buffer.put(vz);
                vertexIndex++;
            }
        }
        scene.setVertices(buffer,offsetX,0,vOffsetZ,depthLimit/base);
    }

    /**
     * Builds one triangle-strip index list over the first row rows of cells, pairing each vertex
     * with the one below it, and hands it to the scene. indices[0] must hold 2*columns*row + 2*row
     * entries.
     */
    public void drawStrip(DepthImageScene scene, short[][] indices, int row, int lineType)
    {
        int arrayIndex = 0;
        int count = columns * row;
        int endShift = columns - 1;

        int indexPos = 0;
        short[] indexArray = indices[arrayIndex];
        short p0 = 0, p1 = 0;
        for ( int i = 0;i < count; i = (short)(i + 1) ) {
            p0 = (short)i;
            p1 = (short)(i + columns);
            indexArray[indexPos++] = p0;
            indexArray[indexPos++] = p1;
            // at the end of a row, repeat vertices to join the next row's strip
            if ( i == endShift ) {
                // Example with 3 columns and row 2: 0,3,1,4,2,5, then 5,3 to join, then
                // 3,6,4,7,5,8, then 8,6. The repeated indices form zero-area triangles that link
                // the strips.
                endShift += columns;
                indexArray[indexPos++] = p1;
                indexArray[indexPos++] = (short)(i+1);
            }
        }

        IndexBuffer indexBuf = new IndexBuffer(indexArray, lineType, indexPos);
        scene.addRanges(indexBuf, null);
    }

    public int getRowCount()
    {
        return rows;
    }

}
