/*
 * Holds R.string resource ids as public constants copied from the generated R class, so callers
 * name an error message, the error title or the OK label through this class instead of R.
 */
package app.common;

import com.ralvivia.freja.R;

/**
 * Error message ids (R.string) shown by FmcErrorHandler.
 */
public final class ErrorStrings {
    /**
     * Each constant below keeps the name of its string resource, except buttonOk.
     */
    public static final int error500 = R.string.error500;
    public static final int error600 = R.string.error600;
    public static final int error1001 = R.string.error1001;
    public static final int error1002 = R.string.error1002;
    public static final int error1004 = R.string.error1004;
    public static final int error1010 = R.string.error1010;
    public static final int error1011 = R.string.error1011;
    public static final int error1013 = R.string.error1013;
    public static final int error1015 = R.string.error1015;
    public static final int error1020 = R.string.error1020;
    public static final int error1022 = R.string.error1022;
    public static final int error1023 = R.string.error1023;
    public static final int error1024 = R.string.error1024;
    public static final int error1042 = R.string.error1042;
    public static final int error2000 = R.string.error2000;
    public static final int error5005 = R.string.error5005;
    public static final int error5007 = R.string.error5007;
    public static final int error5008 = R.string.error5008;
    public static final int error5010 = R.string.error5010;
    /**
     * errorDefault and errorGeneric point to two separate resources; which one a caller shows is
     * decided outside this class.
     */
    public static final int errorDefault = R.string.errorDefault;
    public static final int errorGeneric = R.string.errorGeneric;
    public static final int errorTitle = R.string.errorTitle;
    /**
     * Named buttonOk here although its resource is named ok.
     */
    public static final int buttonOk = R.string.ok;
}
