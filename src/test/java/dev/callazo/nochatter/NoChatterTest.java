/*
 * Loads the mod and checks, through its event listeners and chat-box hooks, which messages and
 * screen layers it hides. startGame builds the mod once, registers its client listeners on a
 * private bus and gives the shared client a level and a local player. Each test rewrites
 * nochatter.json through configure or write, then posts chat, tick or layer events and reads each
 * event's cancelled flag as "hidden". All tests share one config file, bus, level and player, so
 * each test sets the config it needs before it asserts.
 */
package dev.callazo.nochatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.callazo.nochatter.client.NoChatterClientEvents;
import dev.callazo.nochatter.config.NoChatterConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs in target/game, the game folder that Surefire is set to, and loads the mod as the game does.
class NoChatterTest {
    /**
     * The one config file that every test overwrites, under the config folder of the working
     * directory.
     */
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("nochatter.json");
    private static final IEventBus BUS = BusBuilder.builder().build();
    private static final Minecraft MINECRAFT = Minecraft.getInstance();
    /**
     * Never added to the level, so the proximity rules treat it as a sender who cannot be found.
     */
    private static final UUID SOMEONE = UUID.randomUUID();
    /**
     * Each write adds exactly one second to this before stamping the file, so no two writes share
     * a modification time, even when they land in the same millisecond.
     */
    private static long fileTime = 1_000_000_000_000L;

    @BeforeAll
    static void startGame() {
        new NoChatter();
        BUS.register(NoChatterClientEvents.class);
        MINECRAFT.level = new ClientLevel();
        // The local player is left out of the level, so only the own-message rule keeps its chat.
        MINECRAFT.player = new LocalPlayer(UUID.randomUUID());
    }

    /** Writes the config with the given top-level keys and enabled rules, as a user edit with a new time. */
    private static void configure(String keys, String... rules) throws IOException {
        // With keys "" and the rule "\"contains\": \"x\"" this builds {"rules": [{"enabled": true,
        // "contains": "x"}]}. With keys "\"a\": true" and no rules it builds {"a": true,"rules":
        // []}.
        StringBuilder json = new StringBuilder("{" + keys + (keys.isEmpty() ? "" : ",") + "\"rules\": [");
        for (int i = 0; i < rules.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"enabled\": true, ").append(rules[i]).append("}");
        }
        write(json.append("]}").toString());
    }

    private static void write(String json) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, json);
        Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(fileTime += 1000));
    }

    private static boolean playerHidden(UUID sender, String text) {
        // post hands back the event it was given, so its cancelled flag shows whether any listener
        // hid the message.
        return BUS.post(new ClientChatReceivedEvent.Player(Component.literal(text), sender)).isCanceled();
    }

    private static boolean systemHidden(String text) {
        return BUS.post(new ClientChatReceivedEvent.System(Component.literal(text))).isCanceled();
    }

    private static boolean layerHidden(ResourceLocation layer) {
        return BUS.post(new RenderGuiLayerEvent.Pre(layer)).isCanceled();
    }

    @Test
    void firstStartWritesDisabledExampleRules() throws IOException {
        // Deleting the file first makes the constructor below take the no-file path, which must
        // write the defaults.
        Files.deleteIfExists(CONFIG);
        new NoChatter();

        JsonArray rules = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonArray("rules");
        assertEquals(3, rules.size());
        rules.forEach(rule -> assertFalse(rule.getAsJsonObject().get("enabled").getAsBoolean()));
        assertFalse(playerHidden(SOMEONE, "Press H to open the guide"));
        assertFalse(systemHidden("[ExampleMod] You have unlocked a chapter"));
    }

    @Test
    void playerChatIsHiddenByRulesOrBlockAll() throws IOException {
        // Each configure call replaces the whole file, so this rule no longer applies once
        // blockAllPlayerChat is set below.
        configure("", "\"contains\": \"buy gold\"");
        assertTrue(playerHidden(SOMEONE, "Buy gold now"));
        assertFalse(playerHidden(SOMEONE, "hello"));

        configure("\"blockAllPlayerChat\": true");
        assertTrue(playerHidden(SOMEONE, "hello"));
        assertFalse(systemHidden("hello"));
    }

    @Test
    void proximityHidesFarAndUnknownSenders() throws IOException {
        // With the local player left at the origin, near is at sqrt(36 + 64) = 10, exactly the
        // limit, and is kept. Far is at 10.5 and is hidden. These two players stay in the shared
        // level after this test.
        Player near = new Player(UUID.randomUUID());
        near.setPos(6, 8, 0);
        Player far = new Player(UUID.randomUUID());
        far.setPos(0, 0, 10.5);
        MINECRAFT.level.players().add(near);
        MINECRAFT.level.players().add(far);
        configure("\"proximityPlayerChat\": true, \"proximityChatDistance\": 10");

        assertFalse(playerHidden(near.getUUID(), "hi"));
        assertTrue(playerHidden(far.getUUID(), "hi"));
        // The local player is not in the level, yet its own chat is still shown.
        assertFalse(playerHidden(MINECRAFT.player.getUUID(), "hi"));
        assertTrue(playerHidden(SOMEONE, "hi"));
    }

    @Test
    void systemChatIsHiddenByRules() throws IOException {
        configure("", "\"startsWith\": \"[ExampleMod]\"");
        assertTrue(systemHidden("[ExampleMod] Welcome"));
        assertFalse(systemHidden("Welcome [ExampleMod]"));
    }

    @Test
    void configEditsReloadAndOldFilesGainNewKeys() throws IOException {
        configure("", "\"contains\": \"first\"");
        assertTrue(systemHidden("first"));

        // Written raw, without the top-level keys that configure can add, to stand for an older
        // file. The assertion below shows those keys are on disk after the next event.
        write("{\"rules\": [{\"enabled\": true, \"contains\": \"second\"}]}");
        assertFalse(systemHidden("first"));
        assertTrue(systemHidden("second"));
        JsonObject rewritten = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertTrue(rewritten.has("blockAllPlayerChat") && rewritten.has("proximityPlayerChat")
                && rewritten.has("proximityChatDistance") && rewritten.has("hideChatWhileSleeping"));

        // Unparsable JSON leaves the last good rules in force, so "second" stays hidden.
        write("{ not json");
        assertTrue(systemHidden("second"));

        // A top-level "enabled": false turns off both the rules and blockAllPlayerChat.
        configure("\"enabled\": false, \"blockAllPlayerChat\": true", "\"contains\": \"second\"");
        assertFalse(systemHidden("second"));
        assertFalse(playerHidden(SOMEONE, "second"));
    }

    @Test
    void rulesMatchLooselyUnlessCaseSensitive() throws IOException {
        configure("",
                "\"contains\": \"Press H to open\"",
                "\"containsAll\": [\"You have unlocked\", \"chapter\"]",
                "\"caseSensitive\": true, \"contains\": \"Secret\"",
                "\"contains\": \"!!!\"");

        // Case, runs of spaces and punctuation are ignored unless caseSensitive is set. So
        // "Press-H-to-open!" matches "Press H to open", and containsAll needs every part.
        assertTrue(systemHidden("  press   h TO open the guide"));
        assertTrue(systemHidden("Press-H-to-open!"));
        assertTrue(systemHidden("YOU HAVE UNLOCKED the second CHAPTER"));
        assertFalse(systemHidden("You have unlocked a badge"));
        assertTrue(systemHidden("a Secret"));
        assertFalse(systemHidden("a secret"));
        // A blank message matches no rule. A needle made only of punctuation, "!!!", still matches
        // "wow !!!".
        assertFalse(systemHidden("   "));
        assertFalse(systemHidden("hello there"));
        assertTrue(systemHidden("wow !!!"));
    }

    @Test
    void chatBoxHooksApplyRulesButNotBlockAll() throws IOException {
        // blockAllPlayerChat is on here, yet "hello" still passes both hooks, so the hooks apply
        // only the rules.
        configure("\"blockAllPlayerChat\": true", "\"contains\": \"Press H\"");
        List<Predicate<Component>> hooks = List.of(
                NoChatterConfig::shouldSuppressFromChatComponent, NoChatterConfig::shouldSuppressFromChatComponentSink);
        for (Predicate<Component> hook : hooks) {
            assertTrue(hook.test(Component.literal("Press H to open the guide")));
            assertFalse(hook.test(Component.literal("hello")));
        }
    }

    @Test
    void chatBoxIsHiddenInBedWhenSetAfterATick() throws IOException {
        MINECRAFT.player.setSleeping(true);
        // This tick with the option off fixes the starting state, so the next assertion does not
        // rest on earlier tests.
        configure("\"hideChatWhileSleeping\": false");
        BUS.post(new ClientTickEvent.Post());
        assertFalse(layerHidden(VanillaGuiLayers.CHAT));

        configure("\"hideChatWhileSleeping\": true");
        // The new setting is not used until a tick has been posted. Drawing before the tick still
        // shows the chat box.
        assertFalse(layerHidden(VanillaGuiLayers.CHAT));
        BUS.post(new ClientTickEvent.Post());
        assertTrue(layerHidden(VanillaGuiLayers.CHAT));
        assertFalse(layerHidden(new ResourceLocation("minecraft", "hotbar")));

        // Waking lifts the hiding on the next draw, with no tick in between.
        MINECRAFT.player.setSleeping(false);
        assertFalse(layerHidden(VanillaGuiLayers.CHAT));
    }
}
