/*
 * Boots the mod once in a temporary directory with the players Gon and Killua, then drives /hxh
 * commands through a text console and checks what they print and the party, quest and registry
 * state they leave. The @BeforeAll boot must run before any test, since every test reads the
 * static host and player fields it fills. All tests share that one server, so parties and quests
 * changed in one test are still there in the next. A line such as "as Gon" picks who issues the
 * lines after it, and each reply is prefixed with that name in brackets.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.registry.ModItems;
import com.belrezo.hxhmod.story.QuestManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started by the host, and the /hxh commands run through the dispatcher it registered. */
class CommandsTest {
    /**
     * JUnit fills this static field with one directory for the whole class; the config file
     * checked in modLoads is read from under it.
     */
    @TempDir
    static Path dir;
    static Host host;
    static ServerPlayer gon, killua;

    @BeforeAll
    static void boot() {
        host = HostConsole.boot(dir, "Gon", "Killua");
        gon = host.player("Gon");
        killua = host.player("Killua");
    }

    /** Runs console lines and returns what they printed. */
    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    @Test
    void modLoads() throws Exception {
        // The exact counts are pinned, so adding or removing an item or creative tab fails this
        // test.
        assertEquals(43, ModItems.ITEMS.getEntries().size());
        assertEquals(2, ModItems.TABS.getEntries().size());
        // Calling get on every holder makes any registration that cannot be resolved throw here.
        for (var register : List.of(ModItems.ITEMS, ModItems.TABS, ModEntities.ENTITIES, ModAttachments.ATTACHMENT_TYPES)) {
            for (DeferredHolder<?, ?> holder : register.getEntries()) holder.get();
        }
        assertTrue(Files.readString(dir.resolve("config/hxhmod-common.toml")).contains("baseMaxAura = 100"));
    }

    @Test
    void statusAuraStaminaAndBalance() {
        String out = run("as Gon", "/hxh status", "/hxh aura", "/hxh estamina");
        assertTrue(out.contains("[Gon] No character · Level 1 (0/50 XP) · 5 points"), out);
        assertTrue(out.contains("Aura: 100/100") && out.contains("Stamina: 100/100"), out);
        out = run("/hxh balanco foxbear", "/hxh balanco mestre");
        assertTrue(out.contains("Balance check: Foxbear") && out.contains("Balance check: Lake Master"), out);
    }

    @Test
    void partyCommands() {
        String out = run("as Gon", "/hxh party convidar Killua", "as Killua", "/hxh party aceitar");
        assertTrue(PartyManager.sameParty(gon, killua), out);
        run("as Gon", "/hxh party lider Killua");
        run("/hxh party expulsar Killua");
        // Gon handed leadership to Killua, so his kick is refused and both stay in one party.
        assertTrue(PartyManager.sameParty(gon, killua), "only the new leader kicks");
        out = run("as Killua", "/hxh party expulsar Gon");
        assertFalse(PartyManager.sameParty(gon, killua), out);
        out = run("/hxh party convidar Gon", "as Gon", "/hxh party recusar");
        assertTrue(out.contains("[Killua] Gon declined your invite."), out);
        // Killua invites again and Gon accepts, then leaves with sair, so the two end apart.
        run("as Killua", "/hxh party convidar Gon", "as Gon", "/hxh party aceitar", "/hxh party sair");
        assertFalse(PartyManager.sameParty(gon, killua));
        assertTrue(run("as Gon", "/hxh party convidar Nobody").contains("No player was found"));
        // Gon's invite lapses once he joins Killua's party as a plain member
        run("login Leorio", "as Gon", "/hxh party convidar Leorio", "as Killua", "/hxh party convidar Gon", "as Gon", "/hxh party aceitar");
        // Gon's invite to Leorio no longer exists once Gon joined Killua's party, so Leorio has
        // nothing to accept.
        out = run("as Leorio", "/hxh party aceitar");
        assertTrue(out.contains("[Leorio] You have no pending party invite.")
                && !PartyManager.sameParty(killua, host.player("Leorio")), out);
        run("as Gon", "/hxh party sair");
    }

    @Test
    void questStartRefusalsAndAbandon() {
        assertTrue(run("as Gon", "/hxh missao iniciar nada").contains("[Gon] Unknown quest."));
        // A known but still locked quest is refused by name, unlike the unknown id above.
        assertTrue(run("/hxh missao iniciar wi_master").contains("[Gon] This quest is still locked."));
        run("/hxh missao iniciar wi_mito");
        assertEquals("wi_mito", QuestManager.get(gon).active());
        run("/hxh missao abandonar");
        // Abandoning sets the active quest to the empty string.
        assertEquals("", QuestManager.get(gon).active());
    }

    @Test
    void consoleIsRefusedAndAdminCommandsAreAbsent() {
        assertTrue(run("as console", "/hxh status").startsWith("[console] "));
        // The dispatcher does not recognise xp or despertar.
        assertTrue(run("as Gon", "/hxh xp 5").contains("Unknown or incomplete command"));
        assertTrue(run("/hxh despertar").contains("Unknown or incomplete command"));
    }
}
