package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

// Stand-in for Minecraft: the player at this client.
public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid) {
        super(uuid);
    }
}
