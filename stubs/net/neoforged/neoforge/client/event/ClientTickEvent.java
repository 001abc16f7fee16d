package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

// Stand-in for NeoForge: posted on each client tick; Post comes after the tick's work.
public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
