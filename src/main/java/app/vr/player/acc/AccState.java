/*
 * Holder for the values AccHandler.parseAccData reads, record by record. A field keeps its default
 * until its record appears, so a file without key 10 leaves vertexX null.
 */
package app.vr.player.acc;

import java.nio.ByteBuffer;

/**
 * Values read from a decrypted acc file.
 */
public class AccState {
    public int frameCount = 0;
    public int endFrame = 0;
    public int pointCount;
    public int speed;
    public boolean onNetwork = false;
    public boolean clipped = false;
    public char regionCode = ' ';
    public boolean enabled = false;
    public String title;
    public String filePath;
    public String rootDir;
    public String networkFileName;
    public float[] bounds;
    public float[] vertexX;
    public float[] vertexY;
    public float[] normalX;
    public float[] normalY;
    public float[] uvU;
    public float[] uvV;
    public float[] weights;


    public AccState(String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Reads numElement floats with ByteBuffer.getFloat, which advances 4 bytes each. The array
     * must hold at least numElement slots.
     */
    public final void readFloats(float[] array, int numElement, ByteBuffer byteBuf) {
        for (int index = 0; index < numElement; index++) {
            array[index] = byteBuf.getFloat();
        }
    }

    /**
     * Fills the matrix row by row, so r x c floats are consumed in row-major order.
     */
    public final void readFloatMatrix(float[][] array, int r, int c, ByteBuffer byteBuf) {
        for (int i = 0; i < r; i++)
            for (int j = 0; j < c; j++)
                array[i][j] = byteBuf.getFloat();
    }


}
