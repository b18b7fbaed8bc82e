/*
 * Immutable set of nine option values: four booleans, three nullable strings and two nullable
 * longs. DEFAULT has every boolean false and every nullable field null. equals and hashCode cover
 * exactly these nine fields, so equal sets hash alike and can serve as map keys.
 */
package app.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public final class FlagSet implements ServiceApi.Options {
    @NonNull
    public static final FlagSet DEFAULT = new FlagSet(false, false, null, false, null, null, false, null, null, null);

    @Nullable
    private final String tag;
    private final boolean debugMode;
    private final boolean verbose;
    private final boolean strict;
    @Nullable
    private final String label;
    private final boolean logged;
    @Nullable
    private final Long startTime, endTime;
    @Nullable
    private final String key;

    /**
     * The argument order differs from the field order: tag comes third and key sixth, between
     * label and logged, so callers must follow this signature.
     */
    FlagSet(boolean debugMode, boolean verbose, String tag, boolean strict,
            String label, String key, boolean logged, Long startTime, Long endTime, Marker unusedMarker) {
        this.debugMode = debugMode;
        this.verbose = verbose;
        this.tag = tag;
        this.strict = strict;
        this.label = label;
        this.logged = logged;
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FlagSet)) {
            return false;
        }
        FlagSet other = (FlagSet) obj;
        // Booleans are compared directly and the nullable fields through EqualityUtil.equal, so
        // two nulls count as equal.
        return debugMode == other.debugMode && verbose == other.verbose && strict == other.strict &&
                logged == other.logged && EqualityUtil.equal(tag, other.tag) && EqualityUtil.equal(label, other.label) &&
                EqualityUtil.equal(key, other.key) && EqualityUtil.equal(startTime, other.startTime) && EqualityUtil.equal(endTime, other.endTime);
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes the fields and accepts nulls, so a null tag hashes consistently with
        // EqualityUtil treating two nulls as equal.
        return Objects.hash(debugMode, verbose, tag, strict, logged, label, key, startTime, endTime);
    }
}
