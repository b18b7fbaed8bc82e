package app.common;

public final class ResourceIds2 {
    /**
     * Compile-time constants, so callers inline these values when they are built.
     */
    public static final int firstId = 2131755010;
    public static final int secondId = 2131755291;
    public static final int thirdId = 2131755380;
    /**
     * The app theme (style AppTheme, pinned to firstId in public.xml).
     */
    public static final int baseTheme = firstId;
}
