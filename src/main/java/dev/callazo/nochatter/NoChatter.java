package dev.callazo.nochatter;

import dev.callazo.nochatter.config.NoChatterConfig;
import dev.callazo.nochatter.util.LogHandler;

import net.neoforged.fml.common.Mod;

// No Chatter
//
// This mod is for cutting down on unwanted spam in chat.
// It can detect the messages from either system chat or chat component based sources using configurable rules.

@Mod("nochatter")
public final class NoChatter {
    public NoChatter() {
        // Logging is set up before the first config load so the load's own messages, such as
        // creating the default file, are recorded.
        LogHandler.initModFileLogging();
        NoChatterConfig.ensureLoaded();
        LogHandler.info("is alive!");
    }
}
