/*
 * Maps version strings such as "v1.3" to a fixed set of constants, so that callers can compare app
 * versions by declaration order. fromString normalises its input and matches it against each
 * constant's label. isBefore compares ordinals, and getDefault gives the oldest constant.
 */
package com.ralvivia.freja.mobile.core;

import java.util.ArrayList;
import java.util.List;

public enum AppVersion {

    // Order is: OLD -> NEW
    // Note for developers: Enum ordinal is used to determine versions sequence
    v1_1("v1.1"),
    v1_2("v1.2"),
    v1_3("v1.3"),
    v1_4("v1.4"),
    v1_5("v1.5"),
    v1_6("v1.6");


    /**
     * Lower-case label that fromString matches and that getVersion and getAllVersionStrings
     * return.
     */
    private String version;

    AppVersion(String version){
        this.version = version;
    }

    /**
     * Trims and lower-cases the input, then returns the first constant, checked from oldest to
     * newest, whose label occurs anywhere in it. For example, " V1.4-beta " becomes "v1.4-beta",
     * which contains "v1.4" and yields v1_4. Returns null for null input or when no label is
     * found.
     */
    public static AppVersion fromString(String appVersion){
        if(appVersion == null) return null;

        // lower case(example: V1.0 to v1.0)
        appVersion = appVersion.trim().toLowerCase();
        if(appVersion.contains(v1_1.version)) return v1_1;
        if(appVersion.contains(v1_2.version)) return v1_2;
        if(appVersion.contains(v1_3.version)) return v1_3;
        if(appVersion.contains(v1_4.version)) return v1_4;
        if(appVersion.contains(v1_5.version)) return v1_5;
        if(appVersion.contains(v1_6.version)) return v1_6;

        return null;
    }

    /**
     * Builds a new list of labels in declaration order, so the result runs from "v1.1" to "v1.6".
     */
    public static List<String> getAllVersionStrings(){
        List<String> listOfSupportedVersions = new ArrayList<String>();

        AppVersion[] values = AppVersion.values();
        for (int i = 0; i < values.length; i++) {
            listOfSupportedVersions.add(values[i].getVersion());
        }
        return listOfSupportedVersions;
    }

    public static AppVersion getDefault(){
        return v1_1;
    }

    /**
     * True only when this constant is declared earlier than other; equal constants give false.
     */
    public boolean isBefore(AppVersion other)
    {
        return this.ordinal() < other.ordinal();
    }

    public String getVersion() {
        return version;
    }
}
