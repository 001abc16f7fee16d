package example;

import dev.callazo.nochatter.NoChatter;
import dev.callazo.nochatter.client.NoChatterClientEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

// Example host: plays the game's part for No Chatter and no more. It loads the mod as NeoForge would,
// then reads one command a line from standard input, posts the matching event and prints the result.
public final class ExampleGame {
    private static final String USAGE = "usage: at <name> <x> <y> <z> | player <name> <text...> | system <text...> | sleep | wake | draw";

    public static void main(String[] args) throws IOException {
        new NoChatter();
        IEventBus bus = BusBuilder.builder().build();
        // Registered by hand here, whereas in NeoForge the loader finds classes marked
        // EventBusSubscriber and registers them itself.
        bus.register(NoChatterClientEvents.class);

        Minecraft minecraft = Minecraft.getInstance();
        // The game sets the level and local player when the client joins a world; here they are
        // set once, before any input.
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(playerId("me"));
        minecraft.level.players().add(minecraft.player);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // The game ticks between one command and the next.
            bus.post(new ClientTickEvent.Post());
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("at") && words.length == 3) {
                String[] position = words[2].split("\\s+");
                try {
                    double x = Double.parseDouble(position[0]);
                    double y = Double.parseDouble(position[1]);
                    double z = Double.parseDouble(position[2]);
                    Player player = minecraft.level.getPlayerByUUID(playerId(words[1]));
                    if (player == null) {
                        player = new Player(playerId(words[1]));
                        minecraft.level.players().add(player);
                    }
                    player.setPos(x, y, z);
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                    System.out.println(USAGE);
                }
            } else if (words[0].equals("player") && words.length == 3) {
                print(bus.post(new ClientChatReceivedEvent.Player(Component.literal(words[2]), playerId(words[1]))), "<" + words[1] + "> " + words[2]);
            } else if (words[0].equals("system") && words.length > 1) {
                String text = line.trim().split("\\s+", 2)[1];
                print(bus.post(new ClientChatReceivedEvent.System(Component.literal(text))), text);
            } else if (words[0].equals("sleep") || words[0].equals("wake")) {
                minecraft.player.setSleeping(words[0].equals("sleep"));
            } else if (words[0].equals("draw")) {
                System.out.println(bus.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.CHAT)).isCanceled() ? "chat box hidden" : "chat box drawn");
            } else {
                System.out.println(USAGE);
            }
        }
    }

    private static UUID playerId(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private static void print(ClientChatReceivedEvent event, String text) {
        System.out.println((event.isCanceled() ? "hidden: " : "shown:  ") + text);
    }
}
