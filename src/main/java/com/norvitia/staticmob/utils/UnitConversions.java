package com.norvitia.staticmob.utils;

import android.content.Context;

import com.norvitia.staticmob.R;

import java.util.Locale;

/**
 * Utilities for converting units between imperial and metric.
 */
public class UnitConversions {
    /**
     * These keys duplicate SettingsUtils.SETTINGS_FILE_NAME and SETTINGS_UNITS and must keep the
     * same values.
     */
    public static final String PREFS_NAME = "PrefsFile";
    public static final String PREFS_UNITS = "units";
    public static final String PREFS_METERS = "meters";
    public static final String PREFS_FEET = "feet";


    /**
     * Number of kilometers in one mile.
     */
    public static final double MI_TO_KM = 1.6093440006146922;

    /**
     * Number of miles in one kilometer.
     */
    private static final double KM_TO_MI = 0.621371192;

    /**
     * Number of meters in one kilometer.
     */
    private static final double KM_TO_M = 1000;

    /**
     * Number of kilometers in one meter.
     */
    private static final double M_TO_KM = 1 / KM_TO_M;

    /**
     * Number of miles in one meter.
     */
    private static final double M_TO_MI = 0.000621371192;

    /**
     * Number of feet in one mile.
     */
    private static final double MI_TO_FT = 5280;

    /**
     * Number of miles in one foot.
     */
    public static final double FT_TO_MI = 1 / MI_TO_FT;

    /**
     * Conversion factors for meters to feet conversion.
     */
    private static final double M_TO_FT = 3.28083989376;

    /**
     * CalorieUtils uses S_TO_MIN, ML_TO_L and L_TO_KCAL. The package-private W_TO_KGM and
     * KGM_TO_KCAL are visible to it because it is in the same package.
     */
    public static final double MS_TO_S = 1d / 1000d;
    private static final double S_TO_MS = 1d / MS_TO_S;

    public static final double ML_TO_L = 0.001;
    public static final double L_TO_KCAL = 5;

    public static final double S_TO_MIN = 1d / 60d;
    private static final double MIN_TO_S = 60;

    static final double W_TO_KGM = 6.12;
    static final double KGM_TO_KCAL = 0.00234192037470726;

    static final double W_TO_KCAL_S = 0.0002444;


    /**
     * Splits a distance in meters into four strings: a whole part padded to at least three digits,
     * a three-digit fraction, the major unit and the minor unit. The minor unit is empty for
     * miles. For example, 1234.5 m in metric becomes 1.2345 km, giving "001", "234", km and m. A
     * whole part of 1000 or more is shown unpadded.
     */
    public static String[] getSeparateDistanceParts(Context context, float distance, boolean metricUnits) {
        String separate[] = new String[4];

        double meters = distance;

        // NaN or infinite input shows as zero instead of producing unreadable text.
        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            separate[0] = "0";
            separate[1] = "0";
            separate[2] = context.getString(metricUnits ? R.string.unit_kilometer : R.string.unit_mile);
            separate[3] = context.getString(metricUnits ? R.string.unit_meter : R.string.unit_empty);
            return separate;
        }


        float value;
        if (metricUnits) {
            value = (float) (meters * M_TO_KM);
        } else {
            value = (float) (M_TO_MI * meters);
        }

        int integer = (int) Math.floor(value);
        StringBuilder integerBuilder = new StringBuilder(String.valueOf(integer));

        if (integer < 10) {
            integerBuilder = new StringBuilder("00" + integer);
        } else if (integer < 100) {
            integerBuilder = new StringBuilder("0" + integer);
        }

        float leftover = value - integer;

        // Truncates instead of rounding, so 0.9996 becomes 999 and never carries into the whole
        // part.
        int smallInt = (int) Math.floor(leftover * 1000);
        StringBuilder smallIntBuilder = new StringBuilder(String.valueOf(smallInt));

        if (smallInt < 10) {
            smallIntBuilder = new StringBuilder("00" + String.valueOf(smallInt));
        } else if (smallInt < 100) {
            smallIntBuilder = new StringBuilder("0" + String.valueOf(smallInt));
        }


        separate[0] = integerBuilder.toString();
        separate[1] = smallIntBuilder.toString();
        separate[2] = context.getString(metricUnits ? R.string.unit_kilometer : R.string.unit_mile);
        separate[3] = context.getString(metricUnits ? R.string.unit_meter : R.string.unit_empty);

        return separate;
    }

    public static String[] getDistanceParts(Context context, float distance, boolean metricUnits) {
        String[] parts = new String[2];

        double meters = distance;

        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            // A null number tells the caller that the value is invalid, while the unit label is
            // still returned.
            parts[0] = null;
            parts[1] = context.getString(metricUnits ? R.string.unit_kilometer : R.string.unit_mile);
            return parts;
        }

        int resId;
        float value;
        if (metricUnits) {
            resId = R.string.unit_kilometer;
            value = (float) (meters * M_TO_KM);
        } else {
            resId = R.string.unit_mile;
            value = (float) (M_TO_MI * meters);
        }

        // For example, 1500 m in metric becomes 1.5 km, shown as "1.5".
        parts[0] = formatDecimal(value, 2);
        parts[1] = context.getString(resId);
        return parts;
    }

    public static String[] getHeightParts(Context context, float height, boolean metricUnits) {
        String[] parts = new String[2];

        double meters = height;

        if (Double.isNaN(meters) || Double.isInfinite(meters)) {
            parts[0] = null;
            parts[1] = context.getString(metricUnits ? R.string.unit_meter : R.string.unit_feet);
            return parts;
        }

        int resId;
        float value;
        if (metricUnits) {
            resId = R.string.unit_meter;
            value = (float) meters;
        } else {
            resId = R.string.unit_feet;
            value = (float) (M_TO_FT * meters);
        }

        parts[0] = formatDecimal(value, 2);
        parts[1] = context.getString(resId);
        return parts;
    }

    /**
     * The input is taken to be km/h. Metric returns it unchanged, and imperial multiplies it by
     * KM_TO_MI, so 10 becomes about 6.21 mph. Both parts are null for NaN or infinite input.
     */
    public static String[] getSpeedParts(Context context, float speed, boolean metricUnits) {
        String parts[] = new String[2];

        if (Double.isNaN(speed) || Double.isInfinite(speed)) {
            parts[0] = null;
            parts[1] = null;
            return parts;
        }

        String units;
        if (metricUnits) {
            units = context.getString(R.string.km_h);
        } else {
            speed = (float) (KM_TO_MI * speed);
            units = context.getString(R.string.unit_mile_hour);
        }

        parts[0] = formatDecimal(speed, 2);
        parts[1] = units;

        return parts;
    }

    public static String getSpeedUnits(Context context, boolean metricUnits) {
        return metricUnits ? context.getString(R.string.km_h) :
                context.getString(R.string.unit_mile_hour);
    }


    public static String getHeightUnits(Context context, boolean metricUnits) {
        return context.getString(metricUnits ? R.string.unit_meter : R.string.unit_feet);
    }

    public static String getDistanceUnits(Context context, boolean metricUnits) {
        return context.getString(metricUnits ? R.string.unit_kilometer : R.string.unit_mile);
    }

    public static String formatDecimal(float value, int decimals) {

        // Uses a US locale, so the separators are always "," and ".". Trailing zeros and then a
        // bare dot are stripped: with 2 decimals, 1234.50 gives "1,234.5" and 2.00 gives "2".
        final String format = "%1$,." + decimals + "f";
        final String decimalString = String.format(Locale.US, format, value);
        return decimalString.replaceAll("[0]*$", "").replaceAll("\\.$", "");
    }

    /**
     * Returns h:mm:ss under one day, and otherwise d:hh:mm:ss with hours wrapped at 24. For
     * example, 3725 gives "1:02:05" and 90061 gives "1:01:01:01".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        long d = (seconds / (60 * 60 * 24));

        if (d < 1)
            return String.format("%d:%02d:%02d", h, m, s);
        else
            return String.format("%d:%02d:%02d:%02d", d, h, m, s);
    }

    /**
     * Returns the same numbers as getDistanceParts without formatting or the NaN check, so NaN
     * input passes through as NaN.
     */
    public static float getDistanceValue(float distance, boolean metricUnits) {
        double meters = distance;
        float value = 0;
        if (metricUnits) {
            value = (float) (meters * M_TO_KM);
        } else {
            value = (float) (M_TO_MI * meters);
        }

        return value;
    }

    public static float getHeightValue(float height, boolean metricUnits) {
        double meters = height;
        float value = 0;
        if (metricUnits) {
            value = (float) meters;
        } else {
            value = (float) (M_TO_FT * meters);
        }

        return value;
    }

    public static float getSpeedValue(float speed, boolean metricUnits) {
        float convertedSpeed = speed;

        if (!metricUnits) {
            convertedSpeed = (float) (KM_TO_MI * speed);
        }

        return convertedSpeed;
    }
}
