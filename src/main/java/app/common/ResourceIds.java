package app.common;

public final class ResourceIds {

    public static final int resourceId;

    static {
        // Set once when the class loads and never reassigned.
        resourceId = 2131492864;
    }
}
