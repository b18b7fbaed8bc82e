/*
 * Declares four feature flags, three boolean and one long. Each is created once in the static
 * initializer from a builder scoped to a measurement package URI, with the default value given
 * there. The fields are public so they can be read directly. Only the campaign flag is also
 * exposed through the MeasurementFlagSource method.
 */
package app.common;

public final class MeasurementFlags implements MeasurementFlagSource {
    public static final FeatureFlag extendUserPropertySizeFlag;

    public  static final FeatureFlag lastDeepLinkReferrerFlag;

    public  static final FeatureFlag lastDeepLinkReferrerCampaignFlag;
    public static final FeatureFlag deepLinkReferrerIdFlag;

    static {
        FlagBuilder builder = new FlagBuilder(FlagUris.forPackage("com.google.android.gms.measurement")).configure();

        extendUserPropertySizeFlag = builder.createBooleanFlag("measurement.sdk.collection.enable_extend_user_property_size", true);
        lastDeepLinkReferrerFlag = builder.createBooleanFlag("measurement.sdk.collection.last_deep_link_referrer2", true);
        lastDeepLinkReferrerCampaignFlag = builder.createBooleanFlag("measurement.sdk.collection.last_deep_link_referrer_campaign2", false);
        deepLinkReferrerIdFlag = builder.createLongFlag("measurement.id.sdk.collection.last_deep_link_referrer2", 0L);
    }
    @Override
    public final boolean isLastDeepLinkReferrerCampaignEnabled() {
        // get returns an Object; the cast unboxes it, and the default set in the initializer is
        // false.
        return (Boolean) lastDeepLinkReferrerCampaignFlag.get();
    }
}
