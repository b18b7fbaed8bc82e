package app.common;

/**
 * Formats a weight field read from a GS1 DataBar Expanded bit stream: the AI code that
 * appendCode gives, then the weight that mapValue gives, as six digits.
 */
abstract class Formatter {
    private final BitRow bits;

    Formatter(BitRow bits) {
        this.bits = bits;
    }

    /**
     * Reads size bits from position, the first the most significant, as the weight.
     */
    String formatWeight(int position, int size) {
        int value = 0;
        for (int i = position; i < position + size; i++) {
            value = value << 1 | (bits.get(i) ? 1 : 0);
        }
        StringBuilder builder = new StringBuilder();
        appendCode(builder, value);
        String weight = String.valueOf(mapValue(value));
        for (int i = weight.length(); i < 6; i++) {
            builder.append('0');
        }
        return builder.append(weight).toString();
    }

    protected abstract void appendCode(StringBuilder builder, int value);

    protected abstract int mapValue(int value);
}
