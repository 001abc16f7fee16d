package dev.callazo.nochatter.mixin;

import dev.callazo.nochatter.config.NoChatterConfig;

import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Messages put straight into the chat box fire no event, so the chat box itself is hooked.
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"), cancellable = true)
    private void onAddMessage(Component message, CallbackInfo ci) {
        if (NoChatterConfig.shouldSuppressFromChatComponent(message)) {
            ci.cancel();
        }
    }

    // Every shown message passes through here, so this catches what other paths let by.
    @Inject(
            method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void onAddMessageSink(Component message, MessageSignature signature, GuiMessageTag tag, CallbackInfo ci) {
        if (NoChatterConfig.shouldSuppressFromChatComponentSink(message)) {
            ci.cancel();
        }
    }
}
