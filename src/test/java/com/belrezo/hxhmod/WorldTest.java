/*
 * Boots one host with the player Gon and checks Whale Island as built on the world's first start,
 * the repairs rerun for older worlds, the world-boss schedule, and the worldgen JSON the mod
 * ships. The host is booted once in a @BeforeAll method, so all tests share one world: quest
 * completions, day time, summoned bosses and generated chunks stay for the later tests. The data
 * helper reads the shipped JSON from the classpath. Tests follow its links to the codecs and
 * registries that load it, then check the values those give in the live world.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.npc.HxhNpc;
import com.belrezo.hxhmod.npc.NpcKind;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.story.Landmarks;
import com.belrezo.hxhmod.story.QuestManager;
import com.belrezo.hxhmod.story.Quests;
import com.belrezo.hxhmod.story.WorldBosses;
import com.belrezo.hxhmod.world.WhaleIsland;
import com.belrezo.hxhmod.world.WhaleIslandDensity;
import com.belrezo.hxhmod.world.WhaleIslandSetup;
import com.belrezo.hxhmod.world.build.Build;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Whale Island built on the first start, its world bosses, and the mod's worldgen data. */
class WorldTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerPlayer gon;

    @BeforeAll
    static void boot() {
        host = HostConsole.boot(dir, "Gon");
        gon = host.player("Gon");
    }

    /**
     * Sends console lines to the host and returns their text output, which the tests search for
     * chat announcements.
     */
    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    /**
     * inflate(1000) grows Gon's box by 1000 blocks on every side, so this is every mod NPC within
     * that range, not just those near him.
     */
    static List<HxhNpc> npcs() {
        return host.overworld.getEntitiesOfClass(HxhNpc.class, gon.getBoundingBox().inflate(1000));
    }

    /**
     * The path is relative to data/ and has no extension, e.g.
     * "hxhmod/neoforge/biome_modifier/wolves". A missing resource gives a null stream, so the test
     * fails with an exception instead of reading an empty object.
     */
    static JsonObject data(String path) throws Exception {
        try (var in = WorldTest.class.getClassLoader().getResourceAsStream("data/" + path + ".json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void firstStartBuildsTheIslandAndSpawnsInTheVillage() {
        // The world's respawn point. A fresh login must land exactly on it, not merely near it.
        BlockPos spawn = host.overworld.getLevelData().getRespawnData().pos();
        ServerPlayer newcomer = host.login("Leorio");
        assertEquals(spawn, newcomer.blockPosition());
        assertTrue(Landmarks.isIn(newcomer, Landmarks.VILLAGE) && Build.isGround(host.overworld.getBlockState(spawn.below())));
        // Logs Leorio out so that he does not linger as a second player in later checks.
        host.logout(newcomer);
        // the welcome sign at the village's south exit, the Master's tree on the lake islet, the people
        Build b = new Build(host.overworld);
        // The sign's Y is one above spawn, so the sign sits on the village ground level.
        // getMessage(1, …) reads the second line of the front text.
        var sign = (SignBlockEntity) host.overworld.getBlockEntity(new BlockPos(-57, spawn.getY() + 1, 181));
        assertEquals("Ilha da Baleia", sign.getFrontText().getMessage(1, false).getString());
        assertTrue(b.get(-80, 70, -150).is(Blocks.DARK_OAK_LOG) && b.get(-80, 60, -120).is(Blocks.WATER));
        var lakeSign = (SignBlockEntity) host.overworld.getBlockEntity(new BlockPos(-78, 67, -138));
        assertTrue(lakeSign.getFrontText().getMessage(1, false).getString().equals("Mestre") && b.get(-78, 66, -139).is(Blocks.STRIPPED_SPRUCE_LOG));
        // the lighthouse's ladder runs up into the gallery floor's hole, with no glass above it
        assertTrue(b.get(-33, 90, 426).is(Blocks.LADDER) && b.get(-33, 91, 426).isAir());
        // Exactly one Mito: a duplicate from a second build would make the count 2.
        assertEquals(1, npcs().stream().filter(n -> n.kind() == NpcKind.MITO).count());
        assertEquals(348, Landmarks.coastZ(host.overworld));
        assertTrue(host.overworld.getData(ModAttachments.WHALE_ISLAND_BUILT));
    }

    /**
     * Lowers the stored repair version and replays ServerStartedEvent, which makes startup run
     * every repair newer than the stored value. The stored value must then be raised to
     * REPAIR_VERSION.
     */
    @Test
    void anOlderWorldRunsOnlyItsPendingRepairs() {
        // Version 2 is tried first and must add no Mito. Version 1 then expects one, since 1 < 2
        // gives 1 in the check below.
        for (int version : new int[] {2, 1}) {
            List<HxhNpc> before = npcs();
            host.overworld.setData(ModAttachments.WHALE_ISLAND_REPAIR, version);
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
            assertEquals(WhaleIslandSetup.REPAIR_VERSION, host.overworld.getData(ModAttachments.WHALE_ISLAND_REPAIR));
            // NPCs that were not present before the replay are the ones the repairs just placed.
            List<HxhNpc> added = npcs().stream().filter(n -> !before.contains(n)).toList();
            // repair 2 places the island's people: only a world older than it gets them again
            assertEquals(version < 2 ? 1 : 0, added.stream().filter(n -> n.kind() == NpcKind.MITO).count());
            // Discards the new NPCs so the next pass, and later tests, start from the same
            // population.
            added.forEach(Entity::discard);
        }
    }

    @Test
    void worldBossesRiseTheDayAfterUnlockAndAfterDeath() {
        // Unlocks the Foxbear boss. The first tick only announces the unlock, and the roar must
        // not come on the same day.
        QuestManager.complete(gon, Quests.get("wi_foxbear"));
        String out = run("tp 160.5 90 108.5", "tick 200");
        assertTrue(out.contains("Foxbears now roam") && !out.contains("roar echoes"), out);
        // A Minecraft day is 24 000 ticks, so setting 24 000 starts the next day, when the boss
        // rises.
        host.overworld.setDayTime(24_000);
        assertTrue(run("tick 200").contains("A Foxbear's roar echoes through the forest"));
        var near = gon.getBoundingBox().inflate(200);
        // Only a Foxbear carrying the world-boss tag counts, which excludes any ordinary Foxbears
        // in range.
        Foxbear fox = host.overworld.getEntitiesOfClass(Foxbear.class, near, f -> f.entityTags().contains(WorldBosses.FOX_TAG)).get(0);
        assertTrue(host.overworld.getBiome(fox.blockPosition()).is(BiomeTags.IS_FOREST));
        // 10 000 generic damage kills it outright. No roar may follow on the same day, and one
        // must follow at 48 000, the day after.
        fox.hurtServer(host.overworld, fox.damageSources().generic(), 10_000);
        assertFalse(run("tick 200").contains("roar echoes"));
        host.overworld.setDayTime(48_000);
        assertTrue(run("tick 200").contains("roar echoes"));
        // the Lake Master returns to the lake's deep water
        QuestManager.complete(gon, Quests.get("wi_master"));
        // 96 000 is a later day start after the Master's quest is complete, so his return is
        // announced on that tick run.
        host.overworld.setDayTime(96_000);
        assertTrue(run("tick 200").contains("the Lake Master has returned"));
        LakeMaster master = host.overworld.getEntitiesOfClass(LakeMaster.class, gon.getBoundingBox().inflate(600)).get(0);
        assertTrue(WhaleIsland.inLake(master.getBlockX(), master.getBlockZ(), 0));
    }

    @Test
    void theWhaleIslandDensityIsReadFromTheModsData() throws Exception {
        // A minimal FunctionContext that lets a density function be evaluated at any chosen block.
        record At(int blockX, int blockY, int blockZ) implements DensityFunction.FunctionContext {}
        for (WhaleIsland.Channel channel : WhaleIsland.Channel.values()) {
            // Each channel has its own file, named after the lower-cased enum constant.
            JsonObject json = data("hxhmod/worldgen/density_function/whale_island/" + channel.name().toLowerCase(Locale.ROOT));
            assertEquals(RegisterEvent.idOf(WhaleIslandDensity.MAP_CODEC).toString(), json.get("type").getAsString());
            // Parses the file twice: once with the codec directly, and once through
            // DensityFunction.CODEC. The second dispatches on "type", which proves the
            // registration under that id.
            WhaleIslandDensity f = WhaleIslandDensity.MAP_CODEC.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            var byType = (WhaleIslandDensity) DensityFunction.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
            assertTrue(f.channel() == channel && byType.channel() == channel);
            // Only the continentalness channel has its values checked here.
            if (channel != WhaleIsland.Channel.CONTINENTALNESS) continue;
            // land at the village, the shore at the south coast, sea beyond it; far away the field is the world's own
            assertTrue(f.compute(new At(-60, 64, 130)) > 0.2 && f.compute(new At(-60, 64, 700)) < -0.5);
            // z = 346 is two blocks inside the coast at z = 348 checked in the first-start test,
            // so the field there sits just below zero.
            assertEquals(-0.1, f.compute(new At(-60, 64, 346)), 0.01);
            // At (5200, 5120), far from the island, the result must equal the vanilla continents
            // value exactly, with no blending left.
            assertEquals(ChunkGenerator.continents(5200, 5120), f.compute(new At(5200, 64, 5120)));
        }
        // An id with no registered density function must fail to parse rather than fall back to a
        // default.
        assertTrue(DensityFunction.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("\"hxhmod:nothing\"")).isError());
    }

    @Test
    void theGiantMossyTreeIsPlacedInlandFromTheModsData() throws Exception {
        // Follows the chain biome modifier → placed feature → configured feature → feature type.
        // It then looks that type up in the live FEATURE registry, so a broken link anywhere fails
        // here.
        JsonObject modifier = data("hxhmod/neoforge/biome_modifier/giant_mossy_tree");
        assertEquals("#" + BiomeTags.IS_FOREST.location(), modifier.get("biomes").getAsString());
        Identifier placed = Identifier.parse(modifier.get("features").getAsString());
        Identifier configured = Identifier.parse(data(placed.getNamespace() + "/worldgen/placed_feature/" + placed.getPath())
                .get("feature").getAsString());
        String type = data(configured.getNamespace() + "/worldgen/configured_feature/" + configured.getPath()).get("type").getAsString();
        @SuppressWarnings("unchecked")
        var feature = (Feature<NoneFeatureConfiguration>) RegisterEvent.lookup(Registries.FEATURE, Identifier.parse(type));
        // (160, 108) is the forest where the Foxbear test stands. (-60, 150) is by the village,
        // and (-60, 700) is at sea by the density test. Only the forest spot may grow a tree.
        int[][] spots = {{160, 108}, {-60, 150}, {-60, 700}};
        for (int[] s : spots) {
            // The origin's Y is the generated surface top, as a placed feature would receive it.
            BlockPos origin = new BlockPos(s[0], host.overworld.getHeight(Heightmap.Types.WORLD_SURFACE_WG, s[0], s[1]), s[1]);
            // A fixed seed of 7 makes the placement the same on every run.
            boolean placedHere = feature.place(new FeaturePlaceContext<>(host.overworld, host.overworld.generator(),
                    RandomSource.create(7), origin, NoneFeatureConfiguration.INSTANCE));
            assertEquals(s == spots[0], placedHere);
            assertEquals(s == spots[0], host.overworld.getBlockState(origin.above(5)).is(Blocks.SPRUCE_LOG));
        }
    }

    @Test
    void chunksLoadedAroundAPlayerGrowTheGiantMossyTreesOfTheModsData() {
        BlockPos trunk = new BlockPos(-336, 110, 157); // 5 above where the placed feature roots a tree in a forest there
        assertTrue(host.overworld.getBlockState(trunk).isAir());
        // Teleporting to (-400.5, 200, 0.5) and ticking once loads chunks around the player. Their
        // generation must run the feature and fill the trunk block that was air before.
        run("tp -400.5 200 0.5", "tick 1");
        assertTrue(host.overworld.getBlockState(trunk).is(Blocks.SPRUCE_LOG));
    }

    @Test
    void biomeModifiersSpawnExactlyTheTypesWithSpawnPlacements() throws Exception {
        Set<String> placed = new HashSet<>(), spawned = new HashSet<>();
        // Posts the spawn-placement event on the mod bus and collects the id of every entity type
        // that received a placement.
        host.modBus.post(new RegisterSpawnPlacementsEvent()).getPlacements().keySet()
                .forEach(type -> placed.add(RegisterEvent.idOf(type).toString()));
        for (String file : new String[] {"wolves", "rock_tortoise"}) {
            for (JsonElement s : data("hxhmod/neoforge/biome_modifier/" + file).getAsJsonArray("spawners")) {
                spawned.add(s.getAsJsonObject().get("type").getAsString());
            }
        }
        // Set equality fails both ways: a spawner type without a placement, or a placed type that
        // no modifier spawns. Duplicates in the spawner lists collapse.
        assertEquals(placed, spawned);
    }
}
