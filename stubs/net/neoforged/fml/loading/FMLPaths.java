package net.neoforged.fml.loading;

import java.nio.file.Path;

// Stand-in for NeoForge: the game's folders. The game folder is the working directory.
public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
