package fr.lanroren.maccas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "fr.lanroren.maccas";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 209;
    public static final String VERSION_NAME = "3.0.70";
}
