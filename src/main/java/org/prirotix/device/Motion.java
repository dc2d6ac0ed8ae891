/*
 * Reads the accelerometer, magnetometer, gyroscope, gravity and linear-acceleration sensors and
 * forwards their latest values to Device.handleNativeOnMotion at most once per interval.
 * Accelerometer and magnetometer readings are combined into Euler angles whose yaw is made
 * relative to a first reference heading, while gravity and linear acceleration are rescaled by g.
 * start registers this listener for all five sensors and stop removes it. Between those calls,
 * onSensorChanged keeps the shared arrays current, and each callback passes the same array
 * objects.
 */
package org.prirotix.device;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Motion implements SensorEventListener {
	/**
	 * Converts nanoseconds to seconds so that elapsed time can be compared with mInterval.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	private static final float EARCH_G = 9.81f;

	private Activity mActivity = null;
	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;
	private final Sensor mGyroscope;
	private final Sensor mCompass;
	private final Sensor mGravity;
	private final Sensor mLineAccelerometer;
	/**
	 * Sets the minimum number of seconds between callbacks; 0.1 allows at most about ten per
	 * second.
	 */
	private double mInterval = 0.1f;
	private long mLastCallBackTime = 0;

	/**
	 * Because this field is static, the reference yaw in degrees persists across Motion instances;
	 * Float.MAX_VALUE marks that no reference exists yet.
	 */
	private static float mInitYaw = Float.MAX_VALUE;

	private final float[] accelerometerValues = new float[3];
	private final float[] compassFieldValues = new float[3];
	private final float[] gyroscopeValues = new float[3];
	private final float[] gravityValues = new float[3];
	private final float[] lineAccelerValues = new float[3];
	private final float[] eulorValues = new float[3];

	private boolean isFirstEulor = false;

	public Motion(final Activity activity) {
		this.mActivity = activity;
		this.mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		this.mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		this.mCompass = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		this.mGravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		this.mLineAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
	}

	public double getInterval() {
		return mInterval;
	}

	/**
	 * Returns true only when all five sensor types are present.
	 */
	public boolean isAvailable() {
		boolean result = false;
		try {
			boolean gyroscope = false;
			boolean accelerometer = false;
			boolean compass = false;
			boolean gravity = false;
			boolean lineAccelerometer = false;
			if (mSensorManager != null) {
				accelerometer = (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
				compass = (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
				gyroscope = (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
				gravity = (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null);
				lineAccelerometer = (mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null);
				if (accelerometer && compass && gyroscope && gravity && lineAccelerometer) {
					result = true;
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {
		boolean updateOrient = false;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues[0] = event.values[0];
			accelerometerValues[1] = event.values[1];
			accelerometerValues[2] = event.values[2];

			updateOrient = true;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			compassFieldValues[0] = event.values[0];
			compassFieldValues[1] = event.values[1];
			compassFieldValues[2] = event.values[2];

			updateOrient = true;
		}

		// Orientation is recomputed whenever either input updates, using the latest stored value
		// of the other input.
		if (updateOrient) {
			float[] R = {0, 0, 0, 0, 0, 0, 0, 0, 0};
			SensorManager.getRotationMatrix(R, null, accelerometerValues, compassFieldValues);
			SensorManager.getOrientation(R, eulorValues);

			// Once a reference exists, yaw is reported relative to it. A raw yaw of exactly 0 is
			// never taken as the reference; before one exists it is passed on as 0.
			if (mInitYaw != Float.MAX_VALUE || isFirstEulor) {
				float relativeYaw = (float) Math.toDegrees(eulorValues[0]) - mInitYaw;

				// Wraps the difference into the range -180 to 180 degrees. For example, a raw yaw
				// of 170 with a reference of -170 gives 340, which becomes -20 and is sent as
				// 0.349 rad after the sign flip.
				if (relativeYaw < -180) {
					relativeYaw = 360 + relativeYaw;
				} else if (relativeYaw > 180) {
					relativeYaw = relativeYaw - 360;
				}

				eulorValues[0] = (float) Math.toRadians(relativeYaw) * (-1);
			} else if (eulorValues[0] != 0) {
				// first valid reading becomes the reference yaw
				isFirstEulor = true;
				mInitYaw = (float) Math.toDegrees(eulorValues[0]);
				eulorValues[0] = 0;
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			gyroscopeValues[0] = event.values[0];
			gyroscopeValues[1] = event.values[1];
			gyroscopeValues[2] = event.values[2];
		}

		if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
			// Dividing by g and negating turns m/s² into units of g with the sign inverted; a
			// phone lying flat that reads 9.81 on z gives -1.0.
			gravityValues[0] = (float) (event.values[0] * -1.0 / EARCH_G);
			gravityValues[1] = (float) (event.values[1] * -1.0 / EARCH_G);
			gravityValues[2] = (float) (event.values[2] * -1.0 / EARCH_G);
		}

		if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
			// Linear acceleration is scaled to units of g without the sign flip.
			lineAccelerValues[0] = event.values[0] / EARCH_G;
			lineAccelerValues[1] = event.values[1] / EARCH_G;
			lineAccelerValues[2] = event.values[2] / EARCH_G;
		}

		// Throttles callbacks: with mInterval at 0.1, 150,000,000 ns since the last call gives
		// 0.15 s, which triggers one callback.
		if (((System.nanoTime() - mLastCallBackTime) * NS2S) >= mInterval) {
			Device.handleNativeOnMotion(eulorValues, gyroscopeValues, gravityValues, lineAccelerValues);
			mLastCallBackTime = System.nanoTime();
		}
	}

	public void setInterval(final double interval) {
		try {
			mInterval = interval;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		try {
			// Each sensor is sampled at SENSOR_DELAY_GAME, and events from all five arrive at
			// onSensorChanged on this one listener.
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, mCompass, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, mGravity, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(this, mLineAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			// Unregisters this listener from every sensor at once.
			mSensorManager.unregisterListener(this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
