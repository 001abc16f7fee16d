package net.minecraft.client;

// Stand-in for Minecraft: the tag shown beside a message in the chat box.
public final class GuiMessageTag {
}
