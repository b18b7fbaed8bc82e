package app.common;

final class ValueSetter implements ValueFunction {
    private final ValueStore target;
    private final String key;

    public ValueSetter(ValueStore target, String key) {
        this.target = target;
        this.key = key;
    }

    @Override
    public final ValueStore apply(CachedValue value) {
        this.target.put(this.key, value);
        return this.target;
    }

}
