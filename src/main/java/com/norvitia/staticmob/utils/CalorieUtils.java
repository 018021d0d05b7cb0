package com.norvitia.staticmob.utils;

import android.location.Location;

public class CalorieUtils {
    private static final double K1 = 0.006;
    private static final double K2 = 0.2;
    private static final double BIKE_WEIGHT = 15;
    private static final double EARTH_GRAVITY = 9.81;
    private static final double RESTING_VO2 = 3.5;

    public enum ActivityType { CYCLING, RUNNING, WALKING, INVALID }

    private CalorieUtils() {
    }

    /**
     * Calculate cycling calories, given gradient, time, weight and average speed.
     *
     * @param start  Start location
     * @param end    End location
     * @param grade  The grade of the slope
     * @param time   The elapsed time
     * @param weight The weight of the person
     */
    public static double getCalorie(Location start, Location end, double grade, double time, double weight) {
        double totalWeight = weight + BIKE_WEIGHT;

        // Downhill gradients are treated as flat.
        double gradient = grade < 0 ? 0 : grade;

        //Average speed
        double averageRaw = (start.getSpeed() + end.getSpeed()) / 2;

        double power = (totalWeight * EARTH_GRAVITY * averageRaw * ((K1 + gradient))) +
                (K2 * (averageRaw * averageRaw * averageRaw));

        // Power converted to kgm, scaled per body weight, then to kcal over the given time.
        double kcals = (1.800 * (power * UnitConversions.W_TO_KGM) / totalWeight + 7)
                * time * totalWeight * UnitConversions.KGM_TO_KCAL;

        return kcals;
    }

    @SuppressWarnings("WeakerAccess")
    public static double getPower(Location start, Location end, double grade, double weight) {
        double totalWeight = weight + BIKE_WEIGHT;

        // Downhill gradients are treated as flat.
        double gradient = grade < 0 ? 0 : grade;

        double averageRaw = (start.getSpeed() + end.getSpeed()) / 2;

        return (totalWeight * EARTH_GRAVITY * averageRaw * ((K1 + gradient))) + (K2 * (averageRaw * averageRaw * averageRaw));
    }

    /**
     * Calculates Kcals
     *
     * @param start      Start location
     * @param end        End location
     * @param grade      Gradient of the exercise
     * @param seconds    Seconds
     * @param weightKg Weight in kg
     * @return Kcals
     */
    public static double getKcals(Location start, Location end, double grade, double seconds, double weightKg) {

        // Downhill gradients are treated as flat.
        double gradient = grade < 0 ? 0 : grade;

        double averageSpeed = (start.getSpeed() + end.getSpeed()) / 2;

        double vo2 = getWalkingVo2(averageSpeed, gradient);

        // ml of oxygen over the period, converted to litres and then to kcal
        return vo2 * seconds * UnitConversions.S_TO_MIN * weightKg
                * UnitConversions.ML_TO_L * UnitConversions.L_TO_KCAL;
    }

    // VO2 estimate (ml/kg/min) from speed in m/s and gradient.
    private static double getWalkingVo2(double speedMs, double gradient) {
        double speedMin = speedMs / UnitConversions.S_TO_MIN;
        double speedComponent = speedMin * 0.2;
        double gradientWalkComponent = 0.9 * speedMin * gradient;
        double restComponent = RESTING_VO2;

        return speedComponent + gradientWalkComponent + restComponent;
    }
}
