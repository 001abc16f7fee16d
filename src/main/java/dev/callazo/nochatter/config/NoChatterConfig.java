/*
 * Loads chat-filter settings from a JSON file in the config directory and answers the suppression
 * questions asked by the event handlers and chat hooks. Every query except the sleep flag first
 * calls loadIfNeeded, which writes defaults when the file is missing, rereads it when its
 * modification time changes, and rewrites it when newer keys are absent. Parsed data is normalised
 * into a fresh snapshot that is swapped in under LOCK. Queries copy the reference under the lock
 * and then evaluate without holding it. Text checks go in order: master switch, then block-all for
 * player chat only, then the rules in file order, where the first match wins.
 */
package dev.callazo.nochatter.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.callazo.nochatter.core.NoChatterDefaults;
import dev.callazo.nochatter.util.LogHandler;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

public final class NoChatterConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Guards config, lastModified and loaded, and is held across the file reads and writes in
     * loadIfNeeded, so only one thread reloads at a time.
     */
    private static final Object LOCK = new Object();

    private static ConfigData config = ConfigData.defaults();
    /**
     * Modification time in milliseconds of the file version last applied or written.
     */
    private static long lastModified = Long.MIN_VALUE;
    /**
     * Set after the first attempt even when it fails, so later calls with reloadIfChanged false
     * never touch the file again.
     */
    private static boolean loaded;
    /**
     * Volatile copy of enabled && hideChatWhileSleeping, so the per-frame render check can read it
     * without taking LOCK or reading the file.
     */
    private static volatile boolean hideChatWhileSleeping;

    private NoChatterConfig() {
    }

    /**
     * Reads the file only if nothing has been loaded yet and ignores later edits.
     */
    public static void ensureLoaded() {
        loadIfNeeded(false);
    }

    /**
     * Reloads whenever the modification time differs, which also refreshes the cached sleep flag.
     */
    public static void refreshSleepChatSetting() {
        loadIfNeeded(true);
    }

    public static boolean shouldHideChatWhileSleeping() {
        return hideChatWhileSleeping;
    }

    /**
     * Player chat is the only source to which blockAllPlayerChat applies.
     */
    public static boolean shouldSuppressPlayerChat(Component message) {
        return shouldSuppressComponent(message, "player_event", true, true);
    }

    /**
     * Reloads if the file changed first, so a toggle in the file takes effect on the next message.
     */
    public static boolean isProximityPlayerChatEnabled() {
        loadIfNeeded(true);
        synchronized (LOCK) {
            return config.enabled && config.proximityPlayerChat;
        }
    }

    public static boolean shouldSuppressPlayerChatByProximity(
            Component message,
            boolean senderResolved,
            double distanceSquared
    ) {
        loadIfNeeded(true);

        ConfigData snapshot;
        synchronized (LOCK) {
            snapshot = config;
        }

        // Checked again on the fresh snapshot, because the reload above may have applied an edit
        // made since the caller's check.
        if (!snapshot.enabled || !snapshot.proximityPlayerChat) {
            return false;
        }

        String text = message == null ? null : message.getString();
        // A sender that cannot be measured is suppressed whenever proximity filtering is on.
        if (!senderResolved) {
            if (snapshot.logSuppressedMessages) {
                LogHandler.info("suppressed chat source=player_event reason=proximity_sender_unresolved text=\"" + safeText(text) + "\"");
            }

            return true;
        }

        // The limit is squared to match the squared distance. For example, a limit of 32 gives
        // 1024: a sender at squared distance 1024 (32 blocks) is kept and one at 1025 is
        // suppressed. A limit of 0 keeps only a sender at the very same position.
        double maximumDistanceSquared = snapshot.proximityChatDistance * snapshot.proximityChatDistance;
        if (distanceSquared <= maximumDistanceSquared) {
            return false;
        }

        if (snapshot.logSuppressedMessages) {
            // The log converts back to real distances and formats them with Locale.ROOT, so the
            // decimal separator is always a dot.
            LogHandler.info("suppressed chat source=player_event reason=proximity_out_of_range distance="
                    + String.format(Locale.ROOT, "%.1f", Math.sqrt(distanceSquared))
                    + " maxDistance="
                    + String.format(Locale.ROOT, "%.1f", snapshot.proximityChatDistance)
                    + " text=\"" + safeText(text) + "\"");
        }

        return true;
    }

    public static boolean shouldSuppressSystemChat(Component message) {
        return shouldSuppressComponent(message, "system_event", true, false);
    }

    public static boolean shouldSuppressFromChatComponent(Component message) {
        return shouldSuppressComponent(message, "chat_component", true, false);
    }

    /**
     * This variant never logs receipt, but a match is still logged when suppression logging is on.
     */
    public static boolean shouldSuppressFromChatComponentSink(Component message) {
        return shouldSuppressComponent(message, "chat_component_sink", false, false);
    }

    private static boolean shouldSuppressComponent(Component message, String source, boolean logReceived, boolean allowPlayerChatBlock) {
        return shouldSuppressText(message == null ? null : message.getString(), source, logReceived, allowPlayerChatBlock);
    }

    private static boolean shouldSuppressText(String message, String source, boolean logReceived, boolean allowPlayerChatBlock) {
        loadIfNeeded(true);

        ConfigData snapshot;
        synchronized (LOCK) {
            snapshot = config;
        }

        // Null or blank text is never suppressed or logged.
        if (!snapshot.enabled || message == null || message.isBlank()) {
            return false;
        }

        // Receipt is logged before any rule runs, so it records every non-blank message while
        // enabled, whether suppressed or not.
        if (logReceived && snapshot.logReceivedMessages) {
            LogHandler.info("received chat source=" + source + " text=\"" + message + "\"");
        }

        if (allowPlayerChatBlock && snapshot.blockAllPlayerChat) {
            if (snapshot.logSuppressedMessages) {
                LogHandler.info("suppressed chat source=" + source + " reason=block_all_player_chat text=\"" + message + "\"");
            }

            return true;
        }

        // Rules are tried in list order and the first match decides, so only that rule's label is
        // logged.
        for (NoChatterRule rule : snapshot.rules) {
            if (rule.matches(message)) {
                if (snapshot.logSuppressedMessages) {
                    LogHandler.info("suppressed chat source=" + source + " rule=" + rule.safeLabel() + " text=\"" + message + "\"");
                }

                return true;
            }
        }

        return false;
    }

    /**
     * With reloadIfChanged false the file is read only once. With true it is read again whenever
     * its modification time differs from lastModified.
     */
    private static void loadIfNeeded(boolean reloadIfChanged) {
        Path path = configPath();

        synchronized (LOCK) {
            try {
                // A missing file is recreated and its defaults replace any loaded config, so
                // deleting the file resets the settings.
                if (Files.notExists(path)) {
                    writeDefault(path);
                    config = ConfigData.defaults();
                    hideChatWhileSleeping = config.enabled && config.hideChatWhileSleeping;
                    lastModified = modifiedTime(path);
                    loaded = true;
                    LogHandler.info("created default config at " + path);
                    return;
                }

                long modified = modifiedTime(path);
                if (loaded && (!reloadIfChanged || modified == lastModified)) {
                    return;
                }

                String json = Files.readString(path, StandardCharsets.UTF_8);
                // Keys absent from the file take the ConfigData field initialisers when parsed.
                // These checks trigger a rewrite so the file then lists the newer keys.
                boolean missingBlockAllPlayerChat = !json.contains("\"blockAllPlayerChat\"");
                boolean missingProximityPlayerChat = !json.contains("\"proximityPlayerChat\"");
                boolean missingProximityChatDistance = !json.contains("\"proximityChatDistance\"");
                boolean missingHideChatWhileSleeping = !json.contains("\"hideChatWhileSleeping\"");

                // A file holding only whitespace or JSON null parses to null, which normalise
                // turns into defaults.
                ConfigData loadedConfig = GSON.fromJson(json, ConfigData.class);
                config = normalise(loadedConfig);
                hideChatWhileSleeping = config.enabled && config.hideChatWhileSleeping;
                if (missingBlockAllPlayerChat || missingProximityPlayerChat || missingProximityChatDistance || missingHideChatWhileSleeping) {
                    // The normalised data is written, so trimmed strings, dropped null rules and
                    // replaced distances go back to the file too.
                    writeConfig(path, config);
                    // Reading the time after the write keeps the next call from treating this
                    // write as an edit and reloading again.
                    modified = modifiedTime(path);
                    LogHandler.info("updated config at " + path + " with new defaults");
                }
                lastModified = modified;
                loaded = true;
                LogHandler.info("loaded " + config.rules.size() + " chat suppression rule(s)");
            } catch (IOException | JsonParseException ex) {
                // On a read or parse error the previous snapshot stays active. lastModified is
                // unchanged, so every later reloading call retries the file while its time
                // differs.
                LogHandler.warn("failed to load " + path + "; keeping previous config");
                loaded = true;
            }
        }
    }

    private static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve(NoChatterDefaults.CONFIG_FILE_NAME);
    }

    private static long modifiedTime(Path path) throws IOException {
        return Files.getLastModifiedTime(path).toMillis();
    }

    private static void writeDefault(Path path) throws IOException {
        writeConfig(path, ConfigData.defaults());
    }

    private static void writeConfig(Path path, ConfigData data) throws IOException {
        // Creates the config directory if it is absent. newBufferedWriter then replaces any
        // existing file content.
        Files.createDirectories(path.getParent());

        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        }
    }

    /**
     * Null entries in rules are dropped, each remaining rule is copied in trimmed form, and the
     * resulting list is made unmodifiable.
     */
    private static ConfigData normalise(ConfigData raw) {
        if (raw == null) {
            return ConfigData.defaults();
        }

        List<NoChatterRule> rules = new ArrayList<>();
        if (raw.rules != null) {
            for (NoChatterRule rule : raw.rules) {
                if (rule == null) {
                    continue;
                }

                rules.add(rule.normalised());
            }
        }

        return new ConfigData(raw.enabled, raw.blockAllPlayerChat, raw.proximityPlayerChat, normaliseProximityDistance(raw.proximityChatDistance), raw.hideChatWhileSleeping, raw.logReceivedMessages, raw.logSuppressedMessages, Collections.unmodifiableList(rules));
    }

    private static double normaliseProximityDistance(double distance) {
        // NaN, infinite or negative distances fall back to the default, while zero is kept.
        return Double.isFinite(distance) && distance >= 0.0D ? distance : NoChatterDefaults.DEFAULT_PROXIMITY_CHAT_DISTANCE;
    }

    private static String safeText(String text) {
        return text == null ? "" : text;
    }

    /**
     * The field initialisers are the defaults for keys missing from the file, because Gson fills
     * fields after the no-arg constructor has set them.
     */
    private static final class ConfigData {
        private boolean enabled = true;
        private boolean blockAllPlayerChat = false;
        private boolean proximityPlayerChat = false;
        private double proximityChatDistance = NoChatterDefaults.DEFAULT_PROXIMITY_CHAT_DISTANCE;
        private boolean hideChatWhileSleeping = false;
        private boolean logReceivedMessages = false;
        private boolean logSuppressedMessages = true;
        private List<NoChatterRule> rules = List.of();

        private ConfigData() {
        }

        private ConfigData(boolean enabled, boolean blockAllPlayerChat, boolean proximityPlayerChat, double proximityChatDistance, boolean hideChatWhileSleeping, boolean logReceivedMessages, boolean logSuppressedMessages, List<NoChatterRule> rules) {
            this.enabled = enabled;
            this.blockAllPlayerChat = blockAllPlayerChat;
            this.proximityPlayerChat = proximityPlayerChat;
            this.proximityChatDistance = proximityChatDistance;
            this.hideChatWhileSleeping = hideChatWhileSleeping;
            this.logReceivedMessages = logReceivedMessages;
            this.logSuppressedMessages = logSuppressedMessages;
            this.rules = rules;
        }

        /**
         * All default rules are disabled examples, so a new file shows the rule format without
         * filtering anything.
         */
        private static ConfigData defaults() {
            List<NoChatterRule> defaults = List.of(
                    NoChatterRule.exampleContains("example_contains", "Press H to open the guide"),
                    NoChatterRule.exampleStartsWith("example_prefix", "[ExampleMod]"),
                    NoChatterRule.exampleContainsAll(
                            "example_rough_phrase",
                            List.of("You have unlocked", "chapter")
                    )
            );

            return new ConfigData(true, false, false, NoChatterDefaults.DEFAULT_PROXIMITY_CHAT_DISTANCE, false, false, true, defaults);
        }
    }

    /**
     * A rule may set contains, startsWith and containsAll together. Any one of them matching is
     * enough, and blank or empty ones are skipped.
     */
    private static final class NoChatterRule {
        private String label = "";
        private boolean enabled = false;
        private boolean caseSensitive = false;
        private String contains = "";
        private String startsWith = "";
        private List<String> containsAll = List.of();

        private static NoChatterRule exampleContains(String label, String contains) {
            NoChatterRule rule = new NoChatterRule();
            rule.label = label;
            rule.enabled = false;
            rule.contains = contains;
            return rule;
        }

        private static NoChatterRule exampleStartsWith(String label, String startsWith) {
            NoChatterRule rule = new NoChatterRule();
            rule.label = label;
            rule.enabled = false;
            rule.startsWith = startsWith;
            return rule;
        }

        private static NoChatterRule exampleContainsAll(String label, List<String> containsAll) {
            NoChatterRule rule = new NoChatterRule();
            rule.label = label;
            rule.enabled = false;
            rule.containsAll = containsAll;
            return rule;
        }

        /**
         * Null strings from the file become empty, and blank containsAll entries are removed so
         * that loosePrepare cannot reduce them to an empty value that matches everything.
         */
        private NoChatterRule normalised() {
            NoChatterRule copy = new NoChatterRule();
            copy.label = trim(label);
            copy.enabled = enabled;
            copy.caseSensitive = caseSensitive;
            copy.contains = trim(contains);
            copy.startsWith = trim(startsWith);
            copy.containsAll = containsAll == null
                    ? List.of()
                    : containsAll.stream()
                            .map(NoChatterRule::trim)
                            .filter(s -> !s.isBlank())
                            .toList();
            return copy;
        }

        /**
         * Example: a case-insensitive rule with contains "Press H" matches "PRESS   h to open",
         * because both are prepared to lower case with single spaces.
         */
        private boolean matches(String message) {
            if (!enabled) {
                return false;
            }

            String candidate = prepare(message);
            String looseCandidate = loosePrepare(message);

            if (!contains.isBlank() && matchesContains(candidate, looseCandidate, contains)) {
                return true;
            }

            // startsWith compares only the whitespace-collapsed form, never the letters-and-digits
            // form.
            if (!startsWith.isBlank() && candidate.startsWith(prepare(startsWith))) {
                return true;
            }

            // Every part must match, each in either form on its own. For example, case-insensitive
            // parts "You have unlocked" and "chapter" both match "You have unlocked Chapter 3!".
            if (!containsAll.isEmpty()) {
                for (String part : containsAll) {
                    if (!matchesContains(candidate, looseCandidate, part)) {
                        return false;
                    }
                }
                return true;
            }

            return false;
        }

        // Matches either the whitespace-collapsed text or the text stripped to letters and digits;
        // a value with no letters or digits matches only in the first form.
        private boolean matchesContains(String candidate, String looseCandidate, String value) {
            // Example: "[Example-Mod]" loosely becomes "examplemod", so it also matches a message
            // reading "Example Mod says hi", whose loose form is "examplemodsayshi".
            String looseValue = loosePrepare(value);
            return candidate.contains(prepare(value)) || (!looseValue.isEmpty() && looseCandidate.contains(looseValue));
        }

        private String prepare(String value) {
            // Collapses each run of whitespace to one space and trims the ends. Locale.ROOT keeps
            // lower-casing independent of the user's locale.
            String normalised = Pattern.compile("\\s+").matcher(value).replaceAll(" ").trim();
            return caseSensitive ? normalised : normalised.toLowerCase(Locale.ROOT);
        }

        private String loosePrepare(String value) {
            // Keeps letters and digits of any script and removes everything else, including
            // spaces.
            String normalised = Pattern.compile("[^\\p{IsAlphabetic}\\p{IsDigit}]+").matcher(value).replaceAll("");
            return caseSensitive ? normalised : normalised.toLowerCase(Locale.ROOT);
        }

        /**
         * Used only in log lines, where an empty or missing label shows as "<unnamed>".
         */
        private String safeLabel() {
            return label == null || label.isBlank() ? "<unnamed>" : label;
        }

        private static String trim(String value) {
            return value == null ? "" : value.trim();
        }
    }
}
