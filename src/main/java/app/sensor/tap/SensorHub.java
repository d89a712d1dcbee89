/*
 * Wraps four Android sensors (game rotation vector, linear acceleration, gyroscope and gravity)
 * and forwards each of their events to an optional TapListener through onSample, together with the
 * event timestamp. The constructor only looks up the sensors and builds the inner listeners.
 * Registering each listener with sensorManager and setting the callback fields are left to the
 * caller. Orientation events become azimuth, pitch and roll, and gravity events become a single
 * 0/1 flag. Gyroscope and linear-acceleration values pass through unchanged. Each callback field
 * is read when an event arrives, so a null callback drops that sample.
 */
package app.sensor.tap;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorHub {
    public OrientationListener orientationListener;
    public Sensor orientationSensor;
    public LinearAccelListener linearAccelListener;
    public Sensor linearAccelSensor;
    public GyroscopeListener gyroListener;
    public Sensor gyroSensor;
    public GravityListener gravityListener;
    public Sensor gravitySensor;
    public TapListener gyroCallback;
    public TapListener gravityCallback;
    public TapListener orientationCallback;
    public TapListener linearAccelCallback;
    public SensorManager sensorManager;

    public SensorHub(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor type, so any of the four
        // sensor fields can be null.
        this.orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        this.orientationListener = new OrientationListener();
        this.linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        this.gyroListener = new GyroscopeListener();
        this.gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.linearAccelListener = new LinearAccelListener();
        this.gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        this.gravityListener = new GravityListener();
    }

    public class OrientationListener implements SensorEventListener {
        public OrientationListener() {}

        public void onSensorChanged(SensorEvent event) {
            // Fresh arrays are made for each event, so the orientation array handed to the
            // callback is not overwritten by the next event. The 16-element size is the 4x4 matrix
            // form that the SensorManager rotation calls accept.
            float[] rotationMatrix = new float[16];
            float[] adjustedMatrix = new float[16];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // The remap for a device held upright in landscape.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, adjustedMatrix);
            // getOrientation fills azimuth, pitch and roll in radians, in that order.
            SensorManager.getOrientation(adjustedMatrix, orientation);
            if (SensorHub.this.orientationCallback != null) {
                SensorHub.this.orientationCallback.onSample(orientation, event.timestamp);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }

    public class GyroscopeListener implements SensorEventListener {
        public GyroscopeListener() {}

        public void onSensorChanged(SensorEvent event) {
            if (SensorHub.this.gyroCallback != null) {
                // Hands the event's own values array to the callback rather than a copy, unlike
                // the orientation path.
                SensorHub.this.gyroCallback.onSample(event.values, event.timestamp);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }

    public class LinearAccelListener implements SensorEventListener {
        public LinearAccelListener() {}

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (SensorHub.this.linearAccelCallback != null) {
                SensorHub.this.linearAccelCallback.onSample(event.values, event.timestamp);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public class GravityListener implements SensorEventListener {
        public GravityListener() {}

        public void onSensorChanged(SensorEvent event) {
            if (SensorHub.this.gravityCallback != null) {
                float[] gravSample = new float[1];
                // Reduces gravity to one flag from the x axis: 0 when values[0] is positive,
                // otherwise 1. So 9.8 gives 0, while -9.8 and exactly 0 both give 1.
                gravSample[0] = event.values[0] > 0.0F ? 0.0F : 1.0F;
                SensorHub.this.gravityCallback.onSample(gravSample, event.timestamp);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }
}
