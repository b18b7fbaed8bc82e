package app.common;

/**
 * Helper class to check number values and perform some actions
 */
public final class MathUtils {

    /**
     * Rounds float to an int value
     *
     * @param a a float value to round
     * @return the int value
     */
    public static int round(float a) {
        // Rounds half away from zero, since the cast truncates toward zero. 2.5f gives 3 and -2.5f
        // gives -3.
        return (int) (a + (a < 0 ? -0.5f : 0.5f));
    }

    /**
     * Calculates a sum of array of integers
     *
     * @param a array to sum
     * @return calculated sum in int value
     */
    public static int sum(int[] a) {
        int sum = 0;
        // An empty array sums to 0. Totals past the int range wrap silently.
        for (int i:a){
            sum += i;
        }
        return sum;
    }

    /**
     * Calculates a distance between points.
     *
     * @param aX x-coordinate of point A
     * @param aY y-coordinate of point A
     * @param bX x-coordinate of point B
     * @param bY y-coordinate of point B
     * @return Distance between points as a float value
     */
    public static float distance(float aX, float aY, float bX, float bY) {
        float xDiff = aX - bX;
        float yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

    /**
     * Calculates a distance between points.
     *
     * @param aX x-coordinate of point A
     * @param aY y-coordinate of point A
     * @param bX x-coordinate of point B
     * @param bY y-coordinate of point B
     * @return Distance between points as a float value
     */
    public static float distanceInt(int aX, int aY, int bX, int bY) {
        // The squares and their sum are ints, so xDiff² + yDiff² must fit in an int. Differences
        // of 30000 and 30000 give 1.8e9, which still fits.
        int xDiff = aX - bX;
        int yDiff = aY - bY;
        return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

}
