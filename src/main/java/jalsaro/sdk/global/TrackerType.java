package jalsaro.sdk.global;

/**
 * The constant names are stored as strings, so renaming one changes the stored value.
 */
public enum TrackerType {
    AppsFlyer,
    Adjust
}
