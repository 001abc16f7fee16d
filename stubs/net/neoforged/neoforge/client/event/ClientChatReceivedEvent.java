package net.neoforged.neoforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// Stand-in for NeoForge: posted when a chat message reaches the client; cancelling it hides the message.
public abstract class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    /**
     * Final, with no setter, in this stub. NeoForge lets listeners replace the message through
     * setMessage.
     */
    private final Component message;

    protected ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public static class Player extends ClientChatReceivedEvent {
        private final UUID sender;

        public Player(Component message, UUID sender) {
            super(message);
            this.sender = sender;
        }

        public UUID getSender() {
            return sender;
        }
    }

    public static class System extends ClientChatReceivedEvent {
        public System(Component message) {
            super(message);
        }
    }
}
