package app.common;

/**
 * The measurement flags that MeasurementFlags reads.
 */
interface MeasurementFlagSource {
    boolean isLastDeepLinkReferrerCampaignEnabled();
}
