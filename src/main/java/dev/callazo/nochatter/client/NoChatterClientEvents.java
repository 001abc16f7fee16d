/*
 * Client-side NeoForge event handlers that cancel incoming chat messages and hide the chat
 * overlay, passing every decision to NoChatterConfig. Player chat is checked first against the
 * text rules and then, only if the rules let it through and proximity filtering is on, against the
 * sender's distance. System chat goes through the text rules alone. The chat layer is hidden while
 * the local player sleeps, using a cached flag that the tick handler refreshes from the file once
 * a tick while sleeping.
 */
package dev.callazo.nochatter.client;

import dev.callazo.nochatter.config.NoChatterConfig;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "nochatter", value = Dist.CLIENT)
public final class NoChatterClientEvents {
    private NoChatterClientEvents() {
    }

    @SubscribeEvent
    public static void onClientPlayerChatReceived(ClientChatReceivedEvent.Player event) {
        if (NoChatterConfig.shouldSuppressPlayerChat(event.getMessage())) {
            event.setCanceled(true);
            // Returning here skips the proximity check once the message is already cancelled, so
            // it is not judged or logged a second time.
            return;
        }

        if (NoChatterConfig.isProximityPlayerChatEnabled()
                && shouldSuppressByProximity(event)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClientSystemChatReceived(ClientChatReceivedEvent.System event) {
        if (NoChatterConfig.shouldSuppressSystemChat(event.getMessage())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // This runs every frame, so it reads only the cached flag and never the file.
        if (event.getName().equals(VanillaGuiLayers.CHAT)
                && isLocalPlayerSleeping()
                && NoChatterConfig.shouldHideChatWhileSleeping()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // While sleeping, edits of the file reach the cached flag once a tick.
        if (isLocalPlayerSleeping()) {
            NoChatterConfig.refreshSleepChatSetting();
        }
    }

    /**
     * Returns false when there is no local player, such as before a world is joined.
     */
    private static boolean isLocalPlayerSleeping() {
        LocalPlayer localPlayer = Minecraft.getInstance().player;
        return localPlayer != null && localPlayer.isSleeping();
    }

    /**
     * Own messages are never suppressed, and the method returns false with no player or level. A
     * sender not found in the client level cannot be measured and is reported as unresolved, which
     * the config suppresses outright. Distance is passed squared so the config can compare it with
     * a squared limit.
     */
    private static boolean shouldSuppressByProximity(ClientChatReceivedEvent.Player event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer localPlayer = minecraft.player;
        ClientLevel level = minecraft.level;

        if (localPlayer == null || level == null) {
            return false;
        }

        UUID senderId = event.getSender();
        if (senderId.equals(localPlayer.getUUID())) {
            return false;
        }

        Player sender = level.getPlayerByUUID(senderId);
        if (sender == null) {
            return NoChatterConfig.shouldSuppressPlayerChatByProximity(event.getMessage(), false, 0.0D);
        }

        return NoChatterConfig.shouldSuppressPlayerChatByProximity(
                event.getMessage(),
                true,
                localPlayer.distanceToSqr(sender));
    }
}
