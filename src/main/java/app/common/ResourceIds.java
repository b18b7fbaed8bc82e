package app.common;

/**
 * Resource ids the code holds as numbers; public.xml pins each of them.
 */
public final class ResourceIds {

    /**
     * The layout get_mds.
     */
    public static final int getMdsLayout;

    static {
        // Set once when the class loads and never reassigned.
        getMdsLayout = 2131492864;
    }

    /**
     * Compile-time constants, so callers inline these values when they are built.
     * They are the styles AppTheme, DefaultAnimatedImageView and ProgressAnimatedDefault.
     */
    public static final int appThemeStyle = 2131755010;
    public static final int defaultAnimatedImageViewStyle = 2131755291;
    public static final int progressAnimatedDefaultStyle = 2131755380;
    /**
     * The app theme (style AppTheme, pinned to appThemeStyle in public.xml).
     */
    public static final int baseTheme = appThemeStyle;
}
