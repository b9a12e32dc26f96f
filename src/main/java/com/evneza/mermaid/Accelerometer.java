/*
 * Accelerometer listener shell: the constructor keeps none of its arguments and both sensor
 * callbacks are empty, so no reading is stored or used.
 */
package com.evneza.mermaid;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Accelerometer implements SensorEventListener {
    
    public Accelerometer(SensorManager sensorManager, Sensor accelerometer, int orientation) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }
}
