package app.common;

import com.google.zxing.oned.rss.RSSUtils;

/**
 * The library's RSSUtils under the name the RSS reader uses.
 */
final class RssUtil {

    /**
     * The value of a character from its element widths, none wider than maxWidth.
     */
    static int getRssValue(int[] widths, int maxWidth, boolean noNarrow) {
        return RSSUtils.getRSSvalue(widths, maxWidth, noNarrow);
    }
}
