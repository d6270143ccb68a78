/*
 * Plays the Lake Master fishing encounter on a booted server whose client belongs to Gon. Gon
 * casts from a stone post over deep water, waits for the bite, hooks it, then answers the fishing
 * screen's arrow rounds by sending FishingInput payloads as the client would. castAtAMaster places
 * a fresh Master each time and removes any older one, and waitForTheBite collects Gon's chat while
 * ticking. shownSequence reads the arrows off the rendered screen, so the test presses only what
 * the screen showed. Both tests share Gon, his rod and the world.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.client.gui.FishingScreen;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModEntities;
import com.belrezo.hxhmod.story.FishingGame;
import java.nio.file.Path;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Lake Master and the fishing game, played on Gon's client. */
class FishingTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerPlayer gon;

    @BeforeAll
    static void boot() {
        host = HostConsole.boot(dir, "Gon");
        gon = host.player("Gon");
        // The rod is given once for both tests; "use" casts it and, during a bite, reels in.
        host.run("give hxhmod:gon_fishing_rod");
    }

    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    /** A Lake Master in the lake's deep water, as the world-boss spawn places it, and Gon on a post, his line cast toward it. */
    static LakeMaster castAtAMaster(int dx, int postY) {
        // dx moves the search, so the two tests fish different spots; a null spot means no deep
        // water was found.
        BlockPos spot = LakeMaster.findDeepWater(host.overworld, -79 + dx, -114, 64);
        assertNotNull(spot, "the lake");
        // Only one Master may be near Gon, so one left from the other test can't take the bite.
        for (LakeMaster old : host.overworld.getEntitiesOfClass(LakeMaster.class, gon.getBoundingBox().inflate(200))) old.discard();
        LakeMaster master = ModEntities.LAKE_MASTER.get().create(host.overworld, EntitySpawnReason.EVENT);
        master.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        master.setHome(spot);
        master.addTag(LakeMaster.WORLD_TAG);
        host.overworld.addFreshEntity(master);
        // The post stands 8 blocks toward -z from the spot. Gon is put on it half a block in at
        // yaw 0, facing +z toward the Master, with pitch 20 tipping the cast down onto the water.
        host.overworld.setBlock(new BlockPos(spot.getX(), postY, spot.getZ() - 8), Blocks.STONE.defaultBlockState(), 3);
        run("tp " + (spot.getX() + 0.5) + " " + (postY + 1) + " " + (spot.getZ() - 7.5) + " 0 20");
        // Clears the motion left by the teleport so the cast leaves a still player.
        gon.setDeltaMovement(Vec3.ZERO);
        // Stamina starts full, so costs from earlier play don't carry into the reeling.
        StaminaManager.refill(gon);
        run("use");
        // gon.fishing is the bobber; non-null means the cast left the rod.
        assertNotNull(gon.fishing);
        return master;
    }

    /** Ticks until the Master bites (or gives up on the hook); what Gon was told meanwhile. */
    static String waitForTheBite(LakeMaster master) {
        StringBuilder seen = new StringBuilder();
        // Up to 60 steps of 5 ticks; it stops early on the bite or once the bobber is gone, which
        // is how the too-low case shows up.
        for (int i = 0; i < 60 && master.state() != LakeMaster.BITING && gon.fishing != null; i++) seen.append(run("tick 5"));
        return seen.toString();
    }

    /** The arrows the fishing screen shows, as W/A/S/D. */
    static String shownSequence() {
        // Screen texts ending in a quoted W, A, S or D are the arrows; the substring keeps the
        // letter between the quotes, so text ending in "W" gives W.
        return host.mc.renderScreen().texts().stream().filter(t -> t.matches(".* \"[WASD]\""))
                .map(t -> t.substring(t.length() - 2, t.length() - 1)).collect(Collectors.joining());
    }

    static void press(char arrow) {
        // indexOf sends W, A, S, D as 0 to 3; -1, sent in the second test, gives up.
        NetworkRegistry.sendToServer(gon, new ModNetwork.FishingInput("WASD".indexOf(arrow)));
    }

    @Test
    void reelingInThreeRoundsCatchesTheMaster() {
        LakeMaster master = castAtAMaster(0, 72);
        String seen = waitForTheBite(master);
        assertTrue(seen.contains("Something huge is biting! Reel in now!"), seen);
        assertTrue(run("use").contains("It's on the hook!"));
        assertEquals(LakeMaster.HOOKED, master.state());
        assertInstanceOf(FishingScreen.class, host.mc.gui.screen(), "FishingUpdate reached Gon's client");
        for (int round = 1; round <= 3; round++) {
            String seq = shownSequence();
            assertTrue(host.mc.renderScreen().texts().toString().contains("Round " + round + "/3"));
            // Each round has two more arrows than the last: 5, then 7, then 9.
            assertEquals(new int[] {5, 7, 9}[round - 1], seq.length());
            if (round == 1) {
                float stamina = StaminaManager.get(gon).current();
                // Presses an arrow sure to differ from the first one shown: S when it is W,
                // otherwise W.
                press(seq.charAt(0) == 'W' ? 'S' : 'W');
                assertTrue(StaminaManager.get(gon).current() < stamina - 3, "a wrong arrow costs more stamina");
            }
            for (char c : seq.toCharArray()) press(c);
            // 21 ticks pass before the next round's arrows show; after round 3 there is no wait,
            // so the catch text is read at once.
            if (round < 3) run("tick 21");
        }
        assertTrue(host.mc.renderScreen().texts().toString().contains("You caught it!"));
        // The Master is dragged out on the next tick, and that ends the session.
        assertTrue(run("tick 1").contains("You dragged the Lake Master out of the water"));
        assertFalse(FishingGame.inSession(gon));
        assertTrue(master.isCaught());
        assertEquals(LakeMaster.FIGHT, master.state());
        assertEquals(200, master.getHealth(), 1e-4);
    }

    @Test
    void givingUpOrStandingLowLetsTheMasterEscape() {
        LakeMaster master = castAtAMaster(24, 72);
        waitForTheBite(master);
        run("use");
        assertTrue(FishingGame.inSession(gon));
        // -1 gives up: the session ends, the Master goes back to circling, and the bobber goes
        // with it.
        NetworkRegistry.sendToServer(gon, new ModNetwork.FishingInput(-1));
        assertFalse(FishingGame.inSession(gon));
        assertEquals(LakeMaster.CIRCLING, master.state());
        assertNull(gon.fishing, "it swam off with the bobber");
        assertTrue(host.mc.renderScreen().texts().toString().contains("It got away"));

        // below sea level + 8 it rams the angler instead of biting
        host.tick(200);
        // postY 66 puts Gon's feet at 67 instead of 73 on the first post, under the height named
        // in the comment above.
        master = castAtAMaster(24, 66);
        float health = gon.getHealth();
        assertTrue(waitForTheBite(master).contains("You stand too low"));
        assertTrue(gon.getHealth() < health);
        assertNull(gon.fishing);
        assertEquals(LakeMaster.CIRCLING, master.state());
    }
}
