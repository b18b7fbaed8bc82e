package app.common;

/**
 * A script value under the names LogFunction and GetVersionFunction use. Every value is a
 * {@link CachedValue}, which declares these members under its own names as well.
 */
public interface ScriptValue {

    CachedValue UNDEFINED = new CachedValue() {
        @Override
        public String getClassName() {
            return "[object Undefined]";
        }

        @Override
        public Boolean toBoolean() {
            return false;
        }

        @Override
        public Double toNumber() {
            return Double.NaN;
        }

        @Override
        public String toString() {
            return "undefined";
        }
    };

    String asString();

    Double asNumber();
}
