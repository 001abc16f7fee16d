package dev.callazo.nochatter.core;

/** Compile-time constants. */
public final class NoChatterDefaults {

    public static final String MOD_ID = "nochatter";
    /**
     * Resolves to "nochatter.json".
     */
    public static final String CONFIG_FILE_NAME = MOD_ID + ".json";

    /** Build identifier shown in the log prefix. */
    public static final String BUILD_TAG = "P261010_release_102";

    // ── Debug flags ──────────────────────────────────────────────────────────
    public static final boolean DEBUG         = false;
    /**
     * When true, enabled category messages are logged at INFO instead of DEBUG, so they show
     * without lowering the logger level.
     */
    public static final boolean DEBUG_LOG_FILE = false;
    public static final boolean DBG_GENERAL   = false;
    public static final boolean DBG_CHAT      = false;
    // ─────────────────────────────────────────────────────────────────────────

    /** Default hear distance for proximity chat, in blocks. */
    public static final double DEFAULT_PROXIMITY_CHAT_DISTANCE = 50.0;

    private NoChatterDefaults() {}
}
