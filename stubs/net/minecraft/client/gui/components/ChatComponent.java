package net.minecraft.client.gui.components;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

// Stand-in for Minecraft: the chat box. Every shown message passes through the three-argument addMessage;
// drawing it is the game's part.
public class ChatComponent {
    public void addMessage(Component message) {
        addMessage(message, null, null);
    }

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
    }
}
