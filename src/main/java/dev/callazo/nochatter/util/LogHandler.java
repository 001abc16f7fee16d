package dev.callazo.nochatter.util;

import net.neoforged.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thin wrapper around the Log4j logger used by NoChatter.
 *
 * <h2>Debug categories</h2>
 * Each category is gated by a dedicated boolean constant in
 * {@link dev.callazo.nochatter.core.NoChatterDefaults}.
 * Add new categories by adding a constant + a case in {@link #enabled(DebugCat)}.
 *
 * <h2>Usage</h2>
 * <pre>
 *   LogHandler.dbg(DebugCat.CHAT, "message=" + msg);
 * </pre>
 * Category messages are logged at DEBUG level.
 */
public class LogHandler {
    
    // ── Identifiers ──
    private static final String MOD_ID = dev.callazo.nochatter.core.NoChatterDefaults.MOD_ID;
    /**
     * Named by the mod id, so log configuration can target this logger by that name.
     */
    private static final Logger LOGGER = LogManager.getLogger(MOD_ID);
    private static final String BUILD_TAG = dev.callazo.nochatter.core.NoChatterDefaults.BUILD_TAG;
    /**
     * Read once at class load. "?" stands in when no mod container is registered under MOD_ID.
     */
    private static final String VERSION = ModList.get()
        .getModContainerById(MOD_ID)
        .map(c -> c.getModInfo().getVersion().toString())
        .orElse("?");
    private static final String FILE_APPENDER = "NOCHATTER_FILE";
    
    private static String prefix() { return "[NoChatter v" + VERSION + " @" + BUILD_TAG + "]"; }

    /** Currently a no-op. */
    public static void initModFileLogging() {
    }
    
    // ── Debug category gating ────────────────────────────────────────────────

    /**
     * All debug categories.
     * Each category must have a corresponding {@code DBG_*} constant and a
     * case in {@link #enabled(DebugCat)}.
     */
    public enum DebugCat {
        GENERAL,
        CHAT,
    }

    /**
     * Returns {@code true} when the given category should emit a message.
     * Each arm reads a compile-time {@code DBG_*} constant from
     * {@link dev.callazo.nochatter.core.NoChatterDefaults} — no runtime reflection, no
     * config lookup on the hot path.
     * Adding a new {@link DebugCat} value is a compile error here until its arm is added.
     */
    private static boolean enabled(DebugCat cat) {
        return switch (cat) {
            case GENERAL -> dev.callazo.nochatter.core.NoChatterDefaults.DBG_GENERAL;
            case CHAT -> dev.callazo.nochatter.core.NoChatterDefaults.DBG_CHAT;
        };
    }

    /**
     * The level only changes where the message is visible. The text is the same either way.
     */
    private static void log(boolean forceInfo, String msg) {
        if (!forceInfo) LOGGER.debug(msg);
        else LOGGER.info(msg);
    }
    
    public static void info(String str) {
        LOGGER.info(prefix() + " " + str);
    }
    
    /**
     * Logs a DEBUG message in the {@link DebugCat#GENERAL} category.
     * For anything kept long-term, use {@link #dbg(DebugCat, String)} with a fitting category instead.
     */
    public static void debug(String str) {
        dbg(DebugCat.GENERAL, str);
    }

    /**
     * Category-gated DEBUG-level diagnostic log.
     * Logs at DEBUG only when the category is enabled; otherwise, no-op.
     *
     * @param cat category this message belongs to
     * @param msg pre-built message string (prefixing only runs when enabled)
     */
    public static void dbg(DebugCat cat, String msg) {
        // The gate runs before any prefixing, but the caller has already built msg by now.
        if (!enabled(cat)) return;
        // With DEBUG_LOG_FILE set, this goes out at INFO. With no version found, output reads like
        // "[NoChatter v? @P261010_release_102][CHAT] hello".
        log(dev.callazo.nochatter.core.NoChatterDefaults.DEBUG_LOG_FILE, prefix() + "[" + cat.name() + "] " + msg);
    }

    /**
     * Unlike info, warnings and errors carry no version or build prefix.
     */
    public static void warn(String str) {
        LOGGER.warn(str);
    }

    public static void error(String str) {
        LOGGER.error(str);
    }

    public static void error(String str, Throwable t) {
        LOGGER.error(str, t);
    }
}
