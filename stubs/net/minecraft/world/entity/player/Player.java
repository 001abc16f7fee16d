package net.minecraft.world.entity.player;

import java.util.UUID;

// Stand-in for Minecraft: a player with a position.
public class Player {
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private boolean sleeping;

    /**
     * Only a UUID here, unlike Minecraft's abstract Player, which is built with a level and a
     * profile.
     */
    public Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Player other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }
}
