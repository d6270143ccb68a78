/*
 * Keeps the exam-region towns free of unwanted entities and fills them with fixed residents. Spawn
 * and join handlers block spontaneous non-citizen mobs inside two town rectangles and drop items
 * inside a slightly wider work area. A sweep every 100 ticks repeats those removals and refreshes
 * resident kinds. ensureReady runs once per REVISION after the region is complete: it builds
 * stalls with drops suppressed, places each missing roster resident and records progress in the
 * EXAM_TOWN attachment. Positions are site-local and are converted through ExamRegionData.
 */
package com.belrezo.hxhmod.world.exam;

import com.belrezo.hxhmod.Config;
import com.belrezo.hxhmod.HxHMod;
import com.belrezo.hxhmod.npc.HxhNpc;
import com.belrezo.hxhmod.npc.NpcKind;
import com.belrezo.hxhmod.npc.NpcPlacer;
import com.belrezo.hxhmod.npc.Shops;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/** Finishes the exam towns and keeps fixed residents at their own stations. */
public final class ExamTownManager {
    /**
     * ensureReady does nothing once the stored revision is at least this value, so raising it
     * makes existing worlds run the repair again.
     */
    public static final int REVISION = 1;
    public static final String RESIDENT_TAG = "hxh.exam.resident";
    /**
     * Added to item entities that join fresh outside construction; tagged drops survive both
     * cleanup and the reload check in onJoin.
     */
    public static final String KEEP_DROP_TAG = "hxh.exam.player_drop_v1";
    /**
     * Per-thread marker for the level inside a withoutDrops block; onJoin cancels work-area item
     * entities while it equals the joining level.
     */
    private static final ThreadLocal<ServerLevel> CONSTRUCTION = new ThreadLocal<>();
    /**
     * Built once at class load; roster returns an unmodifiable copy, so residents() can hand it
     * out directly.
     */
    private static final List<Resident> RESIDENTS = roster();

    private ExamTownManager() {
    }

    /**
     * x and z are site-local; city picks the height rule in ensureReady, radius goes to
     * NpcPlacer.spawnResident, and shop may be null.
     */
    public record Resident(
            String id,
            int x,
            int z,
            boolean city,
            int radius,
            NpcKind kind,
            @Nullable Shops shop) {
    }

    public static List<Resident> residents() {
        return RESIDENTS;
    }

    public static ExamTownData get(ServerLevel level) {
        return level.getData(ModAttachments.EXAM_TOWN);
    }

    /**
     * Finds the roster entry through the NPC's slot tag and switches the NPC to that entry's kind.
     * It returns true only when the kind changed. Untagged NPCs, unique kinds, matching kinds and
     * unknown slots all return false.
     */
    public static boolean updateResidentIdentity(HxhNpc npc) {
        if (!npc.entityTags().contains(RESIDENT_TAG) || npc.kind().unique()) {
            return false;
        }
        for (Resident resident : RESIDENTS) {
            if (!npc.entityTags().contains("hxh.exam.slot=" + resident.id())) {
                continue;
            }
            if (npc.kind() == resident.kind()) {
                return false;
            }
            // Captured before setKind, so a name that was never customised, or that equals the old
            // generated name, is replaced. A player-given name is kept.
            boolean automaticName = !npc.hasCustomName() || npc.npcName().equals(npc.getCustomName());
            npc.setKind(resident.kind());
            if (automaticName) {
                npc.setCustomName(npc.npcName());
            }
            return true;
        }
        return false;
    }

    /**
     * Two local rectangles, one near the shore and one far south. For example, local (0, -900)
     * falls inside the second band. An unlocated site is never urban.
     */
    public static boolean urban(ExamRegionData s, double worldX, double worldZ) {
        if (!s.located()) {
            return false;
        }
        double x = s.localX(worldX, worldZ), z = s.localZ(worldX, worldZ);
        return (Math.abs(x) <= 140 && z >= -162 && z <= 90)
                || (Math.abs(x) <= 165 && z >= -1_098 && z <= -776);
    }

    public static boolean workArea(ExamRegionData s, double worldX, double worldZ) {
        if (!s.located()) {
            return false;
        }
        double x = s.localX(worldX, worldZ), z = s.localZ(worldX, worldZ);
        // Each rectangle is wider than its urban counterpart by 12 to 15 blocks, so drops just
        // outside a town are also caught.
        if ((Math.abs(x) <= 152 && z >= -176 && z <= 100)
                || (Math.abs(x) <= 180 && z >= -1_110 && z <= -764)) {
            return true;
        }
        // n counts blocks south of z = -150 along the trail. For example, z = -400 gives n = 250,
        // which is inside when x is within 85 of pathX(250). Points past n = 640 fall outside.
        int n = (int) Math.round(-150 - z);
        return n >= 0 && n <= 640 && Math.abs(x - ExamRegionPlan.pathX(n)) <= 85;
    }

    /**
     * Restores the previous marker instead of clearing it, so nested calls keep the outer level.
     * The finally block resets it even if work throws.
     */
    public static void withoutDrops(ServerLevel level, Runnable work) {
        ServerLevel previous = CONSTRUCTION.get();
        CONSTRUCTION.set(level);
        try {
            work.run();
        } finally {
            if (previous == null) {
                CONSTRUCTION.remove();
            } else {
                CONSTRUCTION.set(previous);
            }
        }
    }

    /**
     * Overworld only, with the config switch on and the site located; every handler and the tick
     * return early otherwise.
     */
    private static boolean active(ServerLevel level) {
        return level.dimension() == Level.OVERWORLD && Config.EXAM_REGION_ENABLED.getAsBoolean()
                && ExamRegionManager.get(level).located();
    }

    private static boolean citizen(EntityType<?> type) {
        return type == EntityTypes.VILLAGER || type == ModEntities.NPC.get();
    }

    /**
     * A null reason counts as spontaneous; every reason not listed returns false, so those mobs
     * are left alone.
     */
    private static boolean spontaneous(@Nullable EntitySpawnReason reason) {
        return reason == null || switch (reason) {
            case NATURAL, CHUNK_GENERATION, STRUCTURE, SPAWNER, TRIAL_SPAWNER, EVENT,
                            REINFORCEMENT, PATROL, JOCKEY, CONVERSION, TRIGGERED -> true;
            default -> false;
        };
    }

    /**
     * Leashed, tamed or owned mobs are exempt so that players' animals are not removed from the
     * towns.
     */
    private static boolean protectedCompanion(Mob mob) {
        return mob.isLeashed()
                || mob instanceof TamableAnimal tame && tame.isTame()
                || mob instanceof AbstractHorse horse && horse.isTamed()
                || mob instanceof OwnableEntity owned && owned.getOwnerReference() != null;
    }

    /**
     * The single test for mobs that the join handler and cleanup may remove.
     */
    public static boolean wild(Mob mob) {
        return !(mob instanceof HxhNpc)
                && !(mob instanceof Villager)
                && mob.getType().getCategory() != MobCategory.MISC
                && !protectedCompanion(mob)
                && spontaneous(mob.getSpawnType());
    }

    /**
     * Rejects the placement before the entity exists, by type alone. Villagers and mod NPCs are
     * exempt.
     */
    @SubscribeEvent
    public static void onPlacement(MobSpawnEvent.SpawnPlacementCheck e) {
        ServerLevel level = e.getLevel().getLevel();
        if (active(level) && !citizen(e.getEntityType())
                && e.getEntityType().getCategory() != MobCategory.MISC && spontaneous(e.getSpawnType())
                && urban(ExamRegionManager.get(level), e.getPos().getX(), e.getPos().getZ())) {
            e.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * The entity exists at this stage, so companions are exempt here as well.
     */
    @SubscribeEvent
    public static void onPosition(MobSpawnEvent.PositionCheck e) {
        ServerLevel level = e.getLevel().getLevel();
        if (active(level) && !citizen(e.getEntity().getType()) && !protectedCompanion(e.getEntity())
                && e.getEntity().getType().getCategory() != MobCategory.MISC && spontaneous(e.getSpawnType())
                && urban(ExamRegionManager.get(level), e.getX(), e.getZ())) {
            e.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level) || !active(level)) {
            return;
        }
        Entity entity = e.getEntity();
        ExamRegionData site = ExamRegionManager.get(level);
        if (entity instanceof HxhNpc npc) {
            updateResidentIdentity(npc);
        }
        // Inside the work area, items are cancelled while construction runs on this level, or when
        // they reload from disk without the keep tag. Any other fresh item gets the tag, so player
        // drops persist.
        if (entity instanceof ItemEntity) {
            if (workArea(site, entity.getX(), entity.getZ())
                    && (CONSTRUCTION.get() == level
                            || e.loadedFromDisk() && !entity.entityTags().contains(KEEP_DROP_TAG))) {
                e.setCanceled(true);
            } else if (!e.loadedFromDisk()) {
                entity.addTag(KEEP_DROP_TAG);
            }
        }
        // wild already excludes HxhNpc and villagers, so residents are never cancelled here.
        if (entity instanceof Mob mob && urban(site, mob.getX(), mob.getZ()) && wild(mob)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        ServerLevel level = e.getServer().overworld();
        // Runs every 100 server ticks, about every five seconds at the normal 20 ticks per second.
        if (!active(level) || e.getServer().getTickCount() % 100 != 0) {
            return;
        }
        cleanup(level);
    }

    /** Updates resident identities and discards stray item drops and wild mobs in the towns; returns how many were removed. */
    public static int cleanup(ServerLevel level) {
        ExamRegionData site = ExamRegionManager.get(level);
        // Entities are collected first and discarded after the loop, so the level's entity
        // collection is not changed while it is being iterated.
        List<Entity> remove = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            // HxhNpc is tested first, so resident NPCs never reach the item or mob branches.
            if (entity instanceof HxhNpc npc) {
                updateResidentIdentity(npc);
            } else if (entity instanceof ItemEntity
                    && !entity.entityTags().contains(KEEP_DROP_TAG)
                    && workArea(site, entity.getX(), entity.getZ())) {
                remove.add(entity);
            } else if (entity instanceof Mob mob && wild(mob) && urban(site, mob.getX(), mob.getZ())) {
                remove.add(mob);
            }
        }
        remove.forEach(Entity::discard);
        return remove.size();
    }

    public static void ensureReady(ServerLevel level) {
        // Returns early until the region is complete, or once the stored revision has reached
        // REVISION.
        if (!ExamRegionManager.complete(level) || get(level).revision() >= REVISION) {
            return;
        }
        ExamRegionData site = ExamRegionManager.get(level);
        withoutDrops(level, () -> {
            TownBrush t = new TownBrush(level, site);
            ExamRegionPlan.guideTree(t);
            // These x values match the dolle_market residents, who stand at x+3, z -63, inside
            // each stall's footprint.
            for (int x : new int[] {-92, -56, 40, 76}) {
                stall(t, x, -64, t.quay);
            }
            // Stalls span x to x+6, so -112 holds the resident at -109 and 104 holds the one at
            // 107.
            for (int x : new int[] {-112, 104}) {
                stall(t, x, -966, site.cityY());
            }
        });
        for (Resident resident : RESIDENTS) {
            // Each placement is stored immediately, so a rerun after a failure skips residents
            // already placed.
            if (get(level).residents().contains(resident.id())) {
                continue;
            }
            // City residents stand one block above cityY. Residents at z of -150 or more stand at
            // sea+3, one above the quay. The others use the trail height at their clamped n, for
            // example z -245 gives pathY at n = 95.
            int y = resident.city() ? site.cityY() + 1
                    : resident.z() >= -150 ? level.getSeaLevel() + 3
                            : ExamRegionPlan.pathY(new TownBrush(level, site), Math.clamp(-150 - resident.z(), 0, 640)) + 1;
            BlockPos pos = site.pos(resident.x(), y, resident.z());
            HxhNpc npc = NpcPlacer.spawnResident(level, resident.kind(), resident.shop(), pos,
                    resident.radius(), resident.id());
            if (npc == null) {
                // Aborts before the revision is recorded, so the next call retries the remaining
                // residents.
                throw new IllegalStateException("Não foi possível colocar o morador " + resident.id());
            }
            level.setData(ModAttachments.EXAM_TOWN, get(level).placed(resident.id()));
        }
        int removed = cleanup(level);
        if (ExamRegionManager.testSpawn()
                && level.getServer().getWorldData().getDifficulty() == Difficulty.PEACEFUL) {
            level.getServer().getWorldData().setDifficulty(net.minecraft.world.Difficulty.NORMAL);
        }
        // The revision is written last, so the whole repair counts as done only after every
        // resident is placed.
        level.setData(ModAttachments.EXAM_TOWN, get(level).repaired(REVISION));
        HxHMod.LOGGER.info("Continente: reparo urbano v{}, {} moradores registrados; {} entidades antigas removidas",
                REVISION, get(level).residents().size(), removed);
    }

    /**
     * Four fence posts, four blocks high, at the corners of a 7 by 6 footprint, with a barrel
     * counter along z+3. A white and red striped canopy overhangs one block on each z side. finish
     * is called after drawing.
     */
    private static void stall(TownBrush t, int x, int z, int y) {
        for (int dx : new int[] {0, 6}) {
            for (int dz : new int[] {0, 5}) {
                t.box(x + dx, y + 1, z + dz, x + dx, y + 4, z + dz, Blocks.OAK_FENCE);
            }
        }
        t.box(x + 1, y + 1, z + 3, x + 5, y + 1, z + 3, Blocks.BARREL);
        for (int dx = 0; dx <= 6; dx++) {
            t.box(x + dx, y + 5, z - 1, x + dx, y + 5, z + 6,
                    Blocks.WOOL.pick(dx % 2 == 0 ? DyeColor.WHITE : DyeColor.RED));
        }
        t.finish();
    }

    /**
     * Every third building (id % 3 == 2) stays empty, ids of 18 and above are city plots, and only
     * ids divisible by 3 get a shop. For example, id 3 gives dolle[3] with BLACKSMITH, while id 18
     * gives a city zaban[2] with GENERAL. The kind arrays must hold at least four entries.
     */
    private static List<Resident> roster() {
        List<Resident> r = new ArrayList<>();
        NpcKind[] dolle = NpcKind.dolleResidents(), zaban = NpcKind.zabanResidents();
        Shops[] shops = {Shops.FISHMONGER, Shops.GROCER, Shops.GENERAL, Shops.BLACKSMITH};
        int index = 0;
        for (CityBuilding.Plot plot : ExamRegionPlan.buildings()) {
            int id = index++;
            if (id % 3 == 2) {
                continue;
            }
            boolean city = id >= 18;
            r.add(new Resident("shop_" + id, plot.x() + 5, plot.z() + 3, city,
                    2, (city ? zaban : dolle)[id % 4], id % 3 == 0 ? shops[id % 4] : null));
        }
        // Two walking rows at z -10 and -104; (i + row) % 4 varies the kind between neighbours.
        int[] dx = {-100, -68, -34, -16, 16, 32, 66, 100};
        for (int i = 0; i < dx.length; i++) {
            for (int row = 0; row < 2; row++) {
                r.add(new Resident("dolle_walk_" + i + "_" + row, dx[i], row == 0 ? -10 : -104, false, 10,
                        dolle[(i + row) % 4], null));
            }
        }
        int[] zx = {-102, -56, -14, 14, 56, 102};
        for (int i = 0; i < zx.length; i++) {
            for (int row = 0; row < 2; row++) {
                r.add(new Resident("zaban_walk_" + i + "_" + row, zx[i], row == 0 ? -1_028 : -884, true, 12,
                        zaban[(i + row) % 4], null));
            }
        }
        // Four corners of the square at x ±27 and z -976 or -944.
        for (int i = 0; i < 4; i++) {
            r.add(new Resident("zaban_square_" + i, i % 2 == 0 ? -27 : 27, i < 2 ? -976 : -944,
                    true, 12, zaban[i], null));
        }
        int[] market = {-92, -56, 40, 76};
        for (int i = 0; i < 4; i++) {
            r.add(new Resident("dolle_market_" + i, market[i] + 3, -63, false, 1, dolle[i], shops[i]));
        }
        // Shops are shifted by one, so zaban_market_0 gets GROCER.
        int[] cm = {-109, -89, 88, 107};
        for (int i = 0; i < 4; i++) {
            r.add(new Resident("zaban_market_" + i, cm[i], -965, true, 1, zaban[i], shops[(i + 1) % 4]));
        }
        // n is 95, 285 and 475, so z is -245, -435 and -625. The first two use dolle kinds (n <
        // 320), the third a zaban kind; only the middle one has a shop.
        for (int i = 0; i < 3; i++) {
            int n = 95 + i * 190;
            r.add(new Resident("trail_" + i, ExamRegionPlan.pathX(n) + 3, -150 - n, false, 5,
                    (n < 320 ? dolle : zaban)[i], i == 1 ? Shops.GENERAL : null));
        }
        // Stands 23 blocks east of the trail near its n = 540 point.
        r.add(new Resident("guide", ExamRegionPlan.pathX(540) + 23, -687, false, 3,
                NpcKind.ZABAN_MORADOR_COLETE, null));
        return List.copyOf(r);
    }
}
