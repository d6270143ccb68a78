/*
 * Drives quests and the island NPCs through console lines on one host with Gon and Killua, on the
 * island built at first start. Before each test both players leave any party, and their quest
 * data, hunter data and inventory are reset, so a test depends only on what it sets up itself.
 * done() marks earlier quests complete to reach later ones. talk() finds an NPC by predicate near
 * Gon, teleports the current player beside it and interacts, returning the printed text that the
 * assertions search.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.npc.HxhNpc;
import com.belrezo.hxhmod.npc.Shops;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.story.QuestData;
import com.belrezo.hxhmod.story.QuestManager;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quests and the island's NPCs on the island the first start built. */
class QuestsTest {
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

    @BeforeEach
    void fresh() {
        PartyManager.leave(gon);
        PartyManager.leave(killua);
        for (ServerPlayer p : List.of(gon, killua)) {
            p.setData(ModAttachments.QUESTS, QuestData.EMPTY);
            // Fresh hunter data for each test, so XP gained in one test cannot satisfy a level
            // check in another.
            p.setData(ModAttachments.HUNTER, HunterData.initial(5));
            p.getInventory().clearContent();
        }
    }

    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    static void done(ServerPlayer p, String... quests) {
        // Only the completed list is filled; the other fields are the empty string, zero and
        // false.
        p.setData(ModAttachments.QUESTS, new QuestData(List.of(quests), "", 0, false, 0));
    }

    /** Stands the current player beside the island NPC that matches and right-clicks it. */
    static String talk(Predicate<HxhNpc> which) {
        // The search box is centred on Gon even when Killua is the current player; get(0) takes
        // the first match and throws if nothing within 1000 blocks matches.
        HxhNpc npc = host.overworld.getEntitiesOfClass(HxhNpc.class, gon.getBoundingBox().inflate(1000), which).get(0);
        // Half a block is added on x so the player stands beside the NPC and not inside it, then
        // interact right-clicks it.
        return run("tp " + (npc.getX() + 0.5) + " " + npc.getY() + " " + npc.getZ(), "interact");
    }

    static Predicate<HxhNpc> kind(String id) {
        // Matches NPCs by the id of their kind, such as mito or captain.
        return n -> n.kind().id().equals(id);
    }

    @Test
    void villageQuestsAreTurnedInToMito() {
        // Standing at (-89.5, 100, 169) for 20 ticks completes the wi_mito objective; it still has
        // to be handed in to Mito.
        String out = run("as Gon", "/hxh missao iniciar wi_mito", "tp -89.5 100 169", "tick 20");
        assertTrue(out.contains("Aunt Mito: objective complete! Go back to Mito."), out);
        out = talk(kind("mito"));
        assertTrue(out.contains("Quest completed: Aunt Mito (+20 XP, +0 points)"), out);
        assertTrue(gon.getInventory().contains(new ItemStack(Items.BREAD)));
        // quest wi_rod: the rod comes from the mod's recipe
        out = run("/hxh missao iniciar wi_rod", "give fishing_rod", "give stick", "craft hxhmod:gon_fishing_rod");
        // Crafting without string fails, and the output names the missing ingredient.
        assertTrue(out.contains("missing minecraft:string"), out);
        out = run("give string", "craft hxhmod:gon_fishing_rod", "tick 20");
        assertTrue(out.contains("A Rod of Your Own: objective complete!"), out);
        out = talk(kind("mito"));
        assertTrue(out.contains("Quest completed: A Rod of Your Own (+30 XP, +1 points)"), out);
        // With nothing left to hand in, Mito offers new work.
        assertTrue(talk(kind("mito")).contains("Looking for something to do?"));
    }

    @Test
    void partyKillsAndTurnInCountForEveryone() {
        done(gon, "wi_mito");
        done(killua, "wi_mito");
        run("as Gon", "/hxh party convidar Killua", "as Killua", "/hxh party aceitar", "as Gon");
        String start = run("/hxh missao iniciar wi_hunt");
        // With two members the kill goal becomes 12, which the loop below meets exactly.
        assertTrue(start.contains("Party of 2: the goal is now 12."), start);
        run("as Killua", "tp -30.5 100 120.5");
        // Each pass summons a cow or a pig, alternately, one block away at 0.1 health, so Killua's
        // single attack kills it; all 12 kills are Killua's, yet both quests must become ready.
        for (int i = 0; i < 12; i++) {
            ((LivingEntity) host.summon(i % 2 == 0 ? "minecraft:cow" : "minecraft:pig", 1, 0)).setHealth(0.1F);
            run("attack");
        }
        assertTrue(QuestManager.get(gon).ready() && QuestManager.get(killua).ready());
        run("as Gon");
        String out = talk(kind("mito"));
        // Gon's turn-in is echoed to Killua, and the quest is completed for both.
        assertTrue(out.contains("[Killua] Gon handed the quest in to Mito."), out);
        assertTrue(QuestManager.get(killua).isCompleted("wi_hunt") && QuestManager.get(gon).isCompleted("wi_hunt"));
    }

    @Test
    void lakeCatchesCountOnlyAtTheLakeAndLevelsAreChecked() {
        done(gon, "wi_mito", "wi_rod", "wi_fishing", "wi_lighthouse", "wi_summit");
        // Starting the quest at (-60, 130) is refused; the same start at (-100.5, 63, -140.5)
        // below goes through.
        assertTrue(run("as Gon", "tp -60 100 130", "/hxh missao iniciar wi_lake_fish").contains("to start this quest."));
        run("tp -100.5 63 -140.5", "/hxh missao iniciar wi_lake_fish");
        // The hook belongs to Gon, so each posted ItemFishedEvent counts as Gon's catch without
        // real fishing.
        FishingHook hook = new FishingHook(gon, host.overworld, 0, 0);
        NeoForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.COD)), 1, hook));
        run("tp -60 100 130");
        NeoForge.EVENT_BUS.post(new ItemFishedEvent(List.of(new ItemStack(Items.COD)), 1, hook));
        hook.discard();
        // Two catches were posted, one at the lake and one at (-60, 130), and only the lake catch
        // counted.
        assertEquals(1, QuestManager.get(gon).progress());
        run("/hxh missao abandonar", "/hxh missao iniciar wi_body", "tick 20");
        assertFalse(QuestManager.get(gon).ready());
        // wi_body stays unready until 1000 XP is added; the next 20 ticks then mark it ready.
        HunterManager.addXp(gon, 1000);
        run("tick 20");
        assertTrue(QuestManager.get(gon).ready());
    }

    @Test
    void theLakeMasterBringsTheShipAndTheFarewellOffersAwakening() {
        done(gon, "wi_mito", "wi_rod", "wi_hunt", "wi_lighthouse", "wi_fishing", "wi_night", "wi_summit",
                "wi_lake_fish", "wi_foxbear", "wi_body");
        // Gon stands at (-78.5, 89, -120.5) holding the mod's rod before starting wi_master.
        run("as Gon", "tp -78.5 89 -120.5", "give hxhmod:gon_fishing_rod", "/hxh missao iniciar wi_master");
        // A LakeMaster must then exist within 100 blocks of Gon; get(0) throws if none does.
        LakeMaster master = host.overworld.getEntitiesOfClass(LakeMaster.class, gon.getBoundingBox().inflate(100)).get(0);
        // onCaught is called directly in place of a real catch, and 0.1 health lets one attack
        // from 3 blocks above finish it.
        master.onCaught(host.overworld);
        master.setHealth(0.1F);
        run("tp " + master.getX() + " " + (master.getY() + 3) + " " + master.getZ(), "attack");
        String out = talk(kind("mito"));
        assertTrue(out.contains("The Kaijinmaru has docked at the harbor!"), out);
        run("/hxh missao iniciar wi_depart");
        // The captain refuses wi_depart until Gon has said goodbye to Mito, which the next talk
        // does.
        assertTrue(talk(kind("captain")).contains("Not so fast! Go say goodbye to Mito first."));
        talk(kind("mito"));
        out = talk(kind("captain"));
        assertTrue(out.contains("Quest completed: Setting Sail") && out.contains("Choose the color of your aura"), out);
    }

    @Test
    void npcsTalkTradeAndKeepVanillaVillagersAway() {
        run("as Gon");
        // A Villager NPC with no shop answers with a chat line prefixed by Gon's name.
        assertTrue(talk(n -> n.kind().id().equals("morador_colete") && n.shop() == null).startsWith("[Gon] <Villager> "));
        String out = talk(n -> n.shop() == Shops.GROCER);
        // Talking to the grocer lists trade 6 as 15 wheat for one emerald with 999 uses left.
        assertTrue(out.contains("[Gon] 6: 15 minecraft:wheat -> 1 minecraft:emerald (999 uses left)"), out);
        out = run("trade 6", "give wheat 15", "trade 6", "key ESCAPE");
        // The first trade fails for lack of wheat; after 15 wheat are given the second succeeds,
        // leaving 998 uses, and ESCAPE closes the trade.
        assertTrue(out.contains("cannot trade 6: missing 15 minecraft:wheat") && out.contains("(998 uses left)"), out);
        HxhNpc grocer = host.overworld.getEntitiesOfClass(HxhNpc.class, gon.getBoundingBox().inflate(20), n -> n.shop() == Shops.GROCER).get(0);
        // After ESCAPE the grocer is no longer trading with anyone, and Gon holds the emerald.
        assertTrue(gon.getInventory().contains(new ItemStack(Items.EMERALD)) && grocer.getTradingPlayer() == null);
        // A vanilla villager joining at (-60, 130) or (-60, 480) is cancelled, while one at (600,
        // 130) is kept.
        for (double[] at : new double[][] {{-60, 130}, {-60, 480}, {600, 130}}) {
            Entity villager = EntityTypes.VILLAGER.create(host.overworld, EntitySpawnReason.NATURAL);
            villager.snapTo(at[0], 100, at[1], 0, 0);
            boolean kept = !NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(villager, host.overworld, true)).isCanceled();
            assertEquals(at[0] == 600, kept);
        }
    }
}
