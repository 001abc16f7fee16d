package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlTable;

// Stand-in for NeoForge: the loaded mods, read as the loader reads them from each
// META-INF/neoforge.mods.toml on the classpath.
public final class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new HashMap<>();

    /**
     * Built lazily from classpath descriptors on the first call. In NeoForge the loader fills the
     * mod list while it loads mods.
     */
    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
            try {
                Enumeration<URL> descriptors = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
                while (descriptors.hasMoreElements()) {
                    try (InputStream in = descriptors.nextElement().openStream()) {
                        TomlArray entries = Toml.parse(in).getArrayOrEmpty("mods");
                        for (int i = 0; i < entries.size(); i++) {
                            TomlTable entry = entries.getTable(i);
                            instance.mods.put(entry.getString("modId"), new ModContainer(new ModInfo(entry.getString("version"))));
                        }
                    }
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return instance;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public record ModContainer(ModInfo modInfo) {
        public ModInfo getModInfo() {
            return modInfo;
        }
    }

    /**
     * The version is a plain String here. NeoForge's IModInfo.getVersion returns an
     * ArtifactVersion.
     */
    public record ModInfo(String version) {
        public String getVersion() {
            return version;
        }
    }
}
