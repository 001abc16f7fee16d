package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

// Stand-in for NeoForge: the names of the game's own screen layers.
public final class VanillaGuiLayers {
    public static final ResourceLocation CHAT = new ResourceLocation("minecraft", "chat");

    private VanillaGuiLayers() {
    }
}
