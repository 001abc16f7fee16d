package net.minecraft.network.chat;

// Stand-in for Minecraft: the signature of a signed chat message.
public final class MessageSignature {
}
