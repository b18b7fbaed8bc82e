/*
 * An immutable script number that wraps a double, with script-style truthiness, printing and value
 * equality.
 */
package app.common;

/**
 * A script number.
 */
public final class NumberValue implements CachedValue {
    private final double value;

    public NumberValue(double value) {
        this.value = value;
    }

    @Override
    public String getClassName() {
        return "[object Number]";
    }

    @Override
    public Boolean toBoolean() {
        // Both 0 and NaN are false; -0.0 compares equal to 0, so it is false as well.
        return value != 0 && !Double.isNaN(value);
    }

    @Override
    public Double toNumber() {
        return value;
    }

    @Override
    public String toString() {
        // Whole numbers print without a fraction, as scripts write them: 3, not 3.0.
        return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object obj) {
        // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        // hashCode works from the same value, so equal numbers hash alike.
        return obj instanceof NumberValue && Double.compare(value, ((NumberValue) obj).value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }
}
