package net.minecraft.resources;

// Stand-in for Minecraft: a namespaced name, equal by value.
public record ResourceLocation(String namespace, String path) {
}
