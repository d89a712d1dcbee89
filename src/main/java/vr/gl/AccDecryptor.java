/*
 * Static helpers for OpenGL ES setup of external textures and shader programs, per-eye matrix
 * composition with android.opengl.Matrix, an AES/CTR byte transform, and element-wise operations
 * on float arrays. The GL methods need a current GL context, and every GL path ends in
 * checkGlError, which turns any pending error into a RuntimeException. The matrix helpers work on
 * column-major 16-float arrays; applyTransform writes into the array it is given, while the vector
 * helpers return new arrays.
 */
package vr.gl;

import app.taldato.mesh.BaseMesh;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.google.vr.sdk.base.Eye;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccDecryptor {
    /**
     * Method that gets new texture identifiers from GL library
     * @return given id as int
     */
    public static int createTexture(int filter) {
        // Creates one external-OES texture using the filter for minification and magnification and
        // edge clamping on both axes; it is still bound when the method returns.
        int[] nt = new int[1];
        GLES20.glGenTextures(1, nt, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, nt[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError();
        return nt[0];
    }

    public static float[] computeEyeMatrix(Eye eye, float[] location) {
        float yw = location[1];

        // planeShift is the offset at distance |location[2]| for angle yw degrees; location[2] =
        // -2 and yw = 45 give 2.
        float planeShift = Math.abs(location[2]) * (float) Math.tan (Math.toRadians (yw));
        float bank = location[0];
        // Only the first rotation component is set, so yw turns the pose about the X axis after a
        // translation of location[2] along Z.
        float[] stereoAdjust = {yw, 0, 0};
        float[] travelAdjust = {0, 0, location[2]};

        float[] mm = new float[16];
        Matrix.setIdentityM(mm, 0);
        float[] sphericalPose = applyTransform(stereoAdjust, travelAdjust, mm);

        // The eye view is copied so the transforms below write into a fresh array rather than the
        // one getEyeView returned; it is then shifted by planeShift along Y and rotated by bank
        // degrees about Y.
        float[] stabilizer = Arrays.copyOf(eye.getEyeView(), 16);
        float[] bankStabilization = {0, bank, 0};
        float[] horizzontalStabilizer = {0f, planeShift, 0f};

        float[] stabilizedView = applyTransform(bankStabilization, horizzontalStabilizer , stabilizer);
        // The result is perspective * (stabilizedView * sphericalPose); the two cachedSize values
        // are passed to getPerspective as near and far clip distances.
        return multiplyMatrices(sphericalPose, stabilizedView,eye.getPerspective(BaseMesh.cachedSize[0], BaseMesh.cachedSize[1]));
    }

    public static float dot(float[] vecA, float[] vecB)
    {
        float product = 0f;
        // Length comes from vecA, so vecB must be at least as long; an empty vecA gives 0.
        for (int i = 0; i < vecA.length; i++) {
            product += vecA[i] * vecB[i];
        }

        return product;
    }

    public static int createProgram(String[] vert, String[] frag) {
        // Throwing on an already pending error keeps an earlier failure from being blamed on
        // shader creation.
        checkGlError(); // fail on any pending error

        int vSh = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        // Lines are joined with newlines, so each array element is one line of GLSL.
        GLES20.glShaderSource(vSh, TextUtils.join("\n", vert));
        GLES20.glCompileShader(vSh);
        // Compile status is not queried; a shader that fails to compile shows up as the link
        // failure below, with its reason in the info log.
        checkGlError();

        int fSh = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fSh, TextUtils.join("\n", frag));
        GLES20.glCompileShader(fSh);
        checkGlError();

        int shProg = GLES20.glCreateProgram();
        GLES20.glAttachShader(shProg, vSh);
        GLES20.glAttachShader(shProg, fSh);
        GLES20.glLinkProgram(shProg);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(shProg, GLES20.GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] != GLES20.GL_TRUE) {
            String errMsg = "Unable to link shader program: \n" + GLES20.glGetProgramInfoLog(shProg);
            Log.e("AcUtilOpenGL", errMsg);
            throw new RuntimeException(errMsg);
        }

        // Linked shaders are only flagged for deletion; GL frees them when the program itself is
        // deleted.
        GLES20.glDeleteShader(vSh);
        GLES20.glDeleteShader(fSh);
        checkGlError();

        return shProg;
    }



    public static void checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // log every pending error, keeping the last one for the exception
            int next;
            // glGetError returns one flag per call, so the loop drains them all, logging each and
            // keeping the last for the exception.
            do {
                Log.e("AcUtilOpenGL", "glError " + GLU.gluErrorString(error));
                next = GLES20.glGetError();
                if (next != GLES20.GL_NO_ERROR)
                    error = next;
            } while (next != GLES20.GL_NO_ERROR);

            RuntimeException e = new RuntimeException("glError " + GLU.gluErrorString(error));
            Log.e("AcUtilOpenGL", "Exception: ", e);
            throw e;
        }
    }

    public static void cryptAes(boolean encrypt, File inData, byte[] sourceTape, String cpk, File modFile,
                                byte[][] morphedTape)  throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // A null source or output holder only logs and returns, leaving morphedTape untouched and
        // throwing nothing.
        if (sourceTape == null || morphedTape == null) {
            Log.d("AcDefaultCryptor", "Dorin, Error: wrong input arguments");
            return;
        }
        byte[] targetArray;
        // create key
        SecretKeySpec sks = new SecretKeySpec(cpk.getBytes (StandardCharsets.UTF_8), "AES");
        // create vector
        IvParameterSpec iv = new IvParameterSpec ("QmfkqhDkfvkTjzmf".getBytes());
        // AES accepts the UTF-8 bytes of cpk only at 16, 24 or 32 bytes, else init throws
        // InvalidKeyException; CTR without padding keeps the output length equal to the input and
        // makes both directions the same operation apart from the mode flag.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        int sdo = encrypt  ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        cipher.init(sdo, sks, iv);
        targetArray = cipher.doFinal(sourceTape);
        // The result is handed back through the first slot of the caller's holder array.
        morphedTape[0]=targetArray;
    }

    public static void decryptDefault(byte[] cryptedData, String passphrase, byte[][] decriptedData) {
        try {
            // Any exception is logged and swallowed, so decriptedData[0] keeps its previous value
            // and callers must check it.
            cryptAes(false, null, cryptedData, passphrase, null, decriptedData);
        } catch (Exception e) {
            Log.e("AcDefaultCryptor", "Dorin, default decrypt error: " + e);
        }
    }

    public static float[] addScalar(float scalar, float[] array) {
        // Returns a new array; the boundary code passes 360 or -360 to move a yaw range by a full
        // turn, so {-200, -190} becomes {160, 170}.
        float[] result = new float[array.length];
        int j = 0;
        for (float item : array)
            result[j++] = item + scalar;
        return result;
    }

    public static float[] absoluteValues(float[] array) {
        float[] result = new float[array.length];
        int j = 0;
        for (float item : array)
            result[j++] = Math.abs (item);
        return result;
    }

    public static float[] extendToVec3(float[] vec2, float extension) {
        // Takes the first two elements of vec2 as x and y and appends extension as z.
        return new float[]{vec2[0], vec2[1], extension};
    }

    public static float[] multiplyMatrices(float[] commingTransition, float[] baseViewMatrix, float[] projection) {
        // Returns null when view or projection is missing; a null transition gives just projection
        // * view.
        if (baseViewMatrix != null && projection != null) {
            float[] configuredEyeMatrix = new float[16];
            float[] projViewMatrix = new float[16];
            if (commingTransition == null) {
                Matrix.multiplyMM(configuredEyeMatrix, 0, projection, 0, baseViewMatrix, 0);
            } else {
                // Separate output arrays are required because Matrix.multiplyMM is undefined when
                // the result overlaps an input; the product is projection * (view * transition).
                Matrix.multiplyMM(projViewMatrix, 0, baseViewMatrix, 0, commingTransition, 0);
                Matrix.multiplyMM(configuredEyeMatrix, 0, projection, 0, projViewMatrix, 0);
            }
            return  configuredEyeMatrix;
        }
        return null;
    }

    public static FloatBuffer toFloatBuffer(float[] array) {
        // A direct buffer of 4 bytes per float in native order, as GL uploads expect; the position
        // reset makes reads start at the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(array.length* 4); ;
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(array);
        fb.position(0);
        return fb;
    }

    public static float[] applyTransform(float[] rotation, float[] translation, float[] mm) {
        // Each call post-multiplies mm, translation first and then X, Y and Z rotations in
        // degrees, so a vertex is rotated about Z first and translated last; null parts and zero
        // angles are skipped.
        if (translation != null) Matrix.translateM(mm, 0, translation[0], translation[1], translation[2]);
        if (rotation != null) {
            if (rotation[0] != 0) Matrix.rotateM(mm, 0, rotation[0], 1, 0, 0);
            if (rotation[1] != 0) Matrix.rotateM(mm, 0, rotation[1], 0, 1, 0);
            if (rotation[2] != 0) Matrix.rotateM(mm, 0, rotation[2], 0, 0, 1);
        }
        return mm;
    }

    public static boolean[] greaterThan(float[] vec1, float[] vec2) {
        boolean[] result = new boolean[vec1.length];
        for (int i = 0; i < vec1.length; i++) {
            result[i] = vec1[i] > vec2[i];
        }
        return result;
    }

    public static float magnitude(float[] array) {
        float result = 0;
        // Each square is computed in double and cast back per step before the square root.
        for (float item : array)
            result = (float) (result + Math.pow(item, 2));
        return (float) Math.sqrt(result);
    }

    public static float[] subtract(float[] vec1, float[] vec2) {
        float[] result = new float[vec1.length];
        // Length comes from vec1, so vec2 must be at least as long.
        for (int i = 0; i < vec1.length; i++) {
            result[i] = vec1[i] - vec2[i];
        }
        return result;
    }
}
