/*
 * Turns gravity and magnetic field readings into a device azimuth and pitch, smoothing the azimuth
 * over the last three readings. register stores the Activity and subscribes to both sensors, and
 * onSensorChanged normalizes each reading. Once both vectors exist it derives East and North unit
 * vectors, adds the display rotation and pushes the azimuth into a three-slot history that
 * azimuth() averages. unregister drops the Activity, vectors and history, so a later register
 * starts again. Every event and accuracy change is forwarded to the optional parent listener.
 */
package eu.obdalia.colorplanet.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationSensor implements SensorEventListener {
    /**
     * Stored in the accuracy fields when register finds no default sensor of that type.
     */
    public static final int
    SENSOR_UNAVAILABLE = -1;

    /* Store the accuracy of the individual sensor modules so that the
 * users can be notified. Each sensor can have one of the
 * following values:
 * SENSOR_UNAVAILABLE, SensorManager.SENSOR_STATUS_UNRELIABLE, SensorManager.SENSOR_STATUS_ACCURACY_LOW,
 * SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, SensorManager.SENSOR_STATUS_ACCURACY_HIGH   */
    int
            m_MagneticFieldAccuracy,
            m_GravityAccuracy;

    /* Normalized magnetic field and gravity readings, and the East and North
     * vectors derived from them
     */
    float[] m_NormMagFieldValues, m_NormGravityVector,
            m_NormEastVector,
            m_NormNorthVector;

    /* Calculation result: last calculated device azimuth angle and pitch values
     */
    float m_azimuth_radians, //rotation around gravity axis
            m_pitch_radians, //angle between gravity axis and device z axis
            m_pitch_axis_radians; //additional pitch in azimuth direction
    /**
     * Set true only after a reading pair passes the magnitude check; cleared by register,
     * unregister and any rejected reading.
     */
    boolean m_OrientationOK;

    /* Store magnitude of vectors to detect large changes */
    float m_Norm_Gravity,  m_Norm_MagField;

    //Keep last 3 observations of orientation, will be used to average it
    float[] azimuth_history = {Float.NaN,Float.NaN,Float.NaN};

    /**
     * Non-null exactly between register and unregister; isRegistered tests it, and onSensorChanged
     * reads the display rotation from its WindowManager.
     */
    Activity m_activity;

    /* Sensor manager and our parent object
     */
    SensorManager   m_sm;
    /**
     * May be null, in which case events are not forwarded.
     */
    SensorEventListener   m_parent;

    /**
     * The gravity and field arrays start null, so no orientation is computed until register runs
     * or both sensors have reported.
     */
    public OrientationSensor(SensorManager sm, SensorEventListener la) {

        m_sm = sm;
        m_parent = la;

//		Initialize member variables
        m_activity = null;
        m_NormMagFieldValues = null;
        m_NormGravityVector = null;

        m_NormEastVector = new float[3];
        m_NormNorthVector = new float[3];

        m_OrientationOK = false;
    }


    /**
     * Stricter than m_OrientationOK alone: it also needs three valid azimuths since the last
     * clear, so it stays false for the first two good readings.
     */
    public boolean isOk() {
        return m_OrientationOK&&!Float.isNaN(azimuth_history[0])&&!Float.isNaN(azimuth_history[1])&&!Float.isNaN(azimuth_history[2]);
    }

    /**
     * Averaging angles by their sines and cosines handles the wraparound at ±π. For 3.1, -3.1 and
     * 3.1 the plain mean is about 1.03, while this gives atan2(0.042, -2.997), about 3.13. Any NaN
     * slot makes the result NaN.
     */
    public float azimuth() {
        if (!m_OrientationOK)
            return Float.NaN;
        else {
            // circular mean of the last three azimuth values
            return (float)Math.atan2(Math.sin(azimuth_history[0])+Math.sin(azimuth_history[1])+Math.sin(azimuth_history[2]),
                                     Math.cos(azimuth_history[0])+Math.cos(azimuth_history[1])+Math.cos(azimuth_history[2]));
        }
    }

    /**
     * Shifts left, dropping the oldest value; slot 2 always holds the newest azimuth.
     */
    void addToHistory(float new_value) {
        azimuth_history[0] = azimuth_history[1];
        azimuth_history[1] = azimuth_history[2];
        azimuth_history[2] = new_value;
    }

    /**
     * NaN marks empty slots, which isOk checks and which turn azimuth() into NaN.
     */
    void clearHistory() {
        azimuth_history[0] = Float.NaN;
        azimuth_history[1] = Float.NaN;
        azimuth_history[2] = Float.NaN;
    }

    public boolean isRegistered() {
        return (m_activity!=null);
    }

    /**
     * Returns how many of the two sensors were found and subscribed, from 0 to 2. Accuracy starts
     * as HIGH for each found sensor until onAccuracyChanged reports otherwise. Fresh vectors are
     * allocated, so values from an earlier registration are not reused.
     */
    public int register(Activity a, int sampling_period)
    {   int sensors_enabled=0;
        m_activity = a;
        m_NormGravityVector = new float[3];
        m_NormMagFieldValues = new float[3];
        m_OrientationOK = false;
        Sensor s = m_sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (s!=null) {
            m_sm.registerListener(this, s, sampling_period);
            sensors_enabled++;
            m_GravityAccuracy=SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        }
        else {
            m_GravityAccuracy=SENSOR_UNAVAILABLE;
        }

        Sensor s_m = m_sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (s_m!=null) {
            m_sm.registerListener(this, s_m, sampling_period);
            sensors_enabled++;
            m_MagneticFieldAccuracy=SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        }
        else {
            m_MagneticFieldAccuracy=SENSOR_UNAVAILABLE;
        }

        return sensors_enabled;
    }

    public void unregister() {
        m_activity = null;
        m_NormMagFieldValues = null;
        m_NormGravityVector = null;
        m_OrientationOK = false;
        clearHistory();

        // Unregisters this listener from every sensor it was subscribed to.
        m_sm.unregisterListener(this);
    }

    /* Sensors listener interface implementation
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        /* Normalize the magnetic field and gravity vectors if needed
         */
        switch(sensorEvent.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (m_NormMagFieldValues == null)
                    m_NormMagFieldValues = new float[3];
                // Copies the first three values, then divides by their magnitude; the raw
                // magnitude is kept in m_Norm_MagField for the bad-reading check.
                System.arraycopy(sensorEvent.values, 0, m_NormMagFieldValues, 0,
                        m_NormMagFieldValues.length);
                m_Norm_MagField = (float)Math.sqrt(m_NormMagFieldValues[0]*m_NormMagFieldValues[0]+
                        m_NormMagFieldValues[1]*m_NormMagFieldValues[1]+
                        m_NormMagFieldValues[2]*m_NormMagFieldValues[2]);
                for (int i=0; i<m_NormMagFieldValues.length; i++)
                    m_NormMagFieldValues[i] = m_NormMagFieldValues[i] / m_Norm_MagField;
                break;
            case Sensor.TYPE_GRAVITY:
                if (m_NormGravityVector == null)
                    m_NormGravityVector = new float[3];
                // Same normalization for gravity, keeping the raw magnitude in m_Norm_Gravity.
                System.arraycopy(sensorEvent.values, 0, m_NormGravityVector, 0,
                        m_NormGravityVector.length);
                m_Norm_Gravity = (float)Math.sqrt(m_NormGravityVector[0]*m_NormGravityVector[0]+
                        m_NormGravityVector[1]*m_NormGravityVector[1]+
                        m_NormGravityVector[2]*m_NormGravityVector[2]);
                for (int i=0; i<m_NormGravityVector.length; i++)
                    m_NormGravityVector[i] = m_NormGravityVector[i] / m_Norm_Gravity;
                break;
        }

        /* Compute the orientation if both a magnetic field and
         * gravity reading have been stored.
         */
        if (m_NormGravityVector!=null && m_NormMagFieldValues!=null) {
            float angle_between_magfield_and_gravity;

            // Cross product of the field and gravity unit vectors, which is horizontal and points
            // east; its length is the sine of the angle between them.
            float[] EastVector = new float[3];
            EastVector[0] = m_NormMagFieldValues[1] * m_NormGravityVector[2] - m_NormMagFieldValues[2] * m_NormGravityVector[1];
            EastVector[1] = m_NormMagFieldValues[2] * m_NormGravityVector[0] - m_NormMagFieldValues[0] * m_NormGravityVector[2];
            EastVector[2] = m_NormMagFieldValues[0] * m_NormGravityVector[1] - m_NormMagFieldValues[1] * m_NormGravityVector[0];

            float[] NorthProjection = new float[3];
            float norm_EastVector = (float)Math.sqrt(EastVector[0]*EastVector[0]+EastVector[1]*EastVector[1]+EastVector[2]*EastVector[2]);
            // Rejects the pair when either raw magnitude or the cross product is near zero. With
            // gravity at 9.81 and a field of 45, the product is about 441 times the sine, so only
            // a sine below about 0.0002 fails.
            if (m_Norm_Gravity*m_Norm_MagField*norm_EastVector<0.1f) {
                m_OrientationOK = false; //One of the vectors is 0, bad reading
                clearHistory();
            }
            else {
                m_NormEastVector[0] = EastVector[0]/norm_EastVector;
                m_NormEastVector[1] = EastVector[1]/norm_EastVector;
                m_NormEastVector[2] = EastVector[2]/norm_EastVector;

                // Despite its name this holds the dot product of the two unit vectors, the cosine
                // of their angle.
                angle_between_magfield_and_gravity =
                        m_NormGravityVector[0] * m_NormMagFieldValues[0] +
                                m_NormGravityVector[1] * m_NormMagFieldValues[1] +
                                m_NormGravityVector[2] * m_NormMagFieldValues[2];
                // Subtracts the field's component along gravity, leaving its horizontal part,
                // which is normalized into the North vector.
                NorthProjection[0] = m_NormMagFieldValues[0] - m_NormGravityVector[0] * angle_between_magfield_and_gravity;
                NorthProjection[1] = m_NormMagFieldValues[1] - m_NormGravityVector[1] * angle_between_magfield_and_gravity;
                NorthProjection[2] = m_NormMagFieldValues[2] - m_NormGravityVector[2] * angle_between_magfield_and_gravity;
                float norm_NorthProjection = (float) Math.sqrt(NorthProjection[0]*NorthProjection[0]+
                                                               NorthProjection[1]*NorthProjection[1]+
                                                               NorthProjection[2]*NorthProjection[2]);
                m_NormNorthVector[0] = NorthProjection[0]/norm_NorthProjection;
                m_NormNorthVector[1] = NorthProjection[1]/norm_NorthProjection;
                m_NormNorthVector[2] = NorthProjection[2]/norm_NorthProjection;

                WindowManager winM = ( WindowManager ) m_activity.getWindowManager();
                int rotation = winM.getDefaultDisplay().getRotation();
                float additional_rotation=0;
                // Maps the display rotation to radians so angles follow the screen, not the device
                // axes; ROTATION_90 adds π/2, about 1.571.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        additional_rotation = 0;
                        break;
                    case Surface.ROTATION_90:
                        additional_rotation = (float)Math.PI / 2;
                        break;
                    case Surface.ROTATION_180:
                        additional_rotation = (float)Math.PI;
                        break;
                    case Surface.ROTATION_270:
                        additional_rotation = (float)Math.PI * 3 / 2;
                        break;
                }

                {
                    // Builds the azimuth from the x and y components of the East and North vectors
                    // in device coordinates.
                    double x = m_NormEastVector[1] - m_NormNorthVector[0];
                    double y = m_NormEastVector[0] + m_NormNorthVector[1];
                    // If either component is exactly zero, the azimuth is set to 0 instead of
                    // calling atan2.
                    if (x != 0.0f && y != 0.0f)
                        m_azimuth_radians = (float) Math.atan2(x,y);
                    else
                        m_azimuth_radians = 0.0f;
                }
                // Angle between gravity and the device z axis: lying flat face up gives a
                // normalized z of 1 and a pitch of 0.
                m_pitch_radians = (float)Math.acos(m_NormGravityVector[2]);
                {
                    // Same pattern with the sign of the first East component and of the North
                    // component flipped, giving the companion angle used below.
                    double x = -m_NormEastVector[1] - m_NormNorthVector[0];
                    double y = m_NormEastVector[0] - m_NormNorthVector[1];
                    if (x != 0.0f && y != 0.0f)
                        m_pitch_axis_radians = (float) Math.atan2(x,y);
                    else
                        m_pitch_axis_radians = 0.0f;
                }

                // Half the difference from the azimuth, plus the screen rotation, gives the
                // additional pitch in the azimuth direction.
                m_pitch_axis_radians = (m_pitch_axis_radians-m_azimuth_radians)/2+additional_rotation;
                m_azimuth_radians += additional_rotation;

                // The history receives the rotation-adjusted azimuth, so azimuth() is in screen
                // terms.
                addToHistory(m_azimuth_radians);

                m_OrientationOK = true;
            }
        }

        //Forward Sensor event to parent
        if (m_parent != null)
            m_parent.onSensorChanged(sensorEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy is tracked only for the two sensor types this class registers; other types are
        // just forwarded.
        switch(sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                m_MagneticFieldAccuracy = accuracy;
                break;
            case Sensor.TYPE_GRAVITY:
                m_GravityAccuracy = accuracy;
                break;
        }

        //Forward Sensor event to parent
        if (m_parent != null)
            m_parent.onAccuracyChanged(sensor,accuracy);
    }

}
