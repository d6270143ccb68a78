/*
 * Boots a server with exam-continent generation switched on in the config, then ticks until the
 * region manager reports the build complete. It checks the finish message, the residents spawned
 * after it, and how wild mobs are treated in town and on the forest trail. The config file is
 * written before boot so the first load reads the switch. Gon is the only player.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.npc.HxhNpc;
import com.belrezo.hxhmod.world.exam.ExamRegionData;
import com.belrezo.hxhmod.world.exam.ExamRegionManager;
import com.belrezo.hxhmod.world.exam.ExamTownManager;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The exam region with gerarContinenteExame = true: built in steps over the server's ticks. */
class ExamRegionTest {
    @TempDir
    static Path dir;

    @Test
    void theRegionIsBuiltOverTicksWithItsResidentsAndKeepsWildMobsOutOfTown() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Only the depuracao switch is set; every other setting loads its default when the file is
        // read at boot.
        Files.writeString(dir.resolve("config/hxhmod-common.toml"), "[depuracao]\ngerarContinenteExame = true\n");
        Host host = HostConsole.boot(dir, "Gon");
        ServerLevel level = host.overworld;
        level.getGameRules().set(GameRules.SPAWN_MOBS, false, null); // the wanderer, far from Gon, stays
        ExamRegionData site = ExamRegionManager.get(level);
        // Right after boot the site is already located, at step 1, and lies at least 2200 blocks
        // from the origin horizontally.
        assertTrue(site.located() && site.step() == 1 && Math.hypot(site.x(), site.z()) >= 2200);
        StringBuilder out = new StringBuilder();
        // At most 300 rounds of 10 ticks; printed is cleared each round, so out gets each message
        // once.
        for (int i = 0; i < 300 && !ExamRegionManager.complete(level); i++) {
            host.printed.clear();
            host.run("tick 10");
            out.append(host.printed);
        }
        assertTrue(out.toString().contains("The continent is ready: Dolle Harbor awaits"), out.toString());
        host.run("tick 1"); // the towns are peopled on the tick after the last step
        // Counts tagged NPCs in a box reaching 8000 blocks each way from Gon, which the test takes
        // to cover every town.
        long residents = level.getEntitiesOfClass(HxhNpc.class, host.player("Gon").getBoundingBox().inflate(8000),
                n -> n.entityTags().contains("hxh.exam.resident")).size();
        // Each resident the town manager lists must now be exactly one tagged NPC in the world.
        assertEquals(ExamTownManager.residents().size(), residents);
        // wild mobs: kept out of Zaban's streets, left alone on the forest trail, cleared once they wander into town
        assertFalse(level.addFreshEntity(zombie(level, site.pos(0, site.cityY() + 1, -960))));
        Entity wanderer = zombie(level, site.pos(0, 90, -450));
        assertTrue(level.addFreshEntity(wanderer));
        // 100 ticks on the trail leave the wanderer in place.
        host.run("tick 100");
        assertFalse(wanderer.isRemoved());
        BlockPos street = site.pos(0, site.cityY() + 1, -960);
        // Moved onto the street, the same zombie is removed within 100 ticks, so the town also
        // clears mobs that walk in, not just spawns it refuses.
        wanderer.snapTo(street.getX() + 0.5, street.getY(), street.getZ() + 0.5, 0, 0);
        host.run("tick 100");
        assertTrue(wanderer.isRemoved());
    }

    /**
     * Creates a zombie with the NATURAL reason at the centre of the block but doesn't add it; each
     * caller adds it and checks the result.
     */
    static Entity zombie(ServerLevel level, BlockPos at) {
        Entity zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.NATURAL);
        zombie.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        return zombie;
    }
}
