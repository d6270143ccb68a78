// Stand-in for the host's API (Minecraft/NeoForge): Level (blocks in per-section palettes over a plain generator, block entities, entities, time).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.jspecify.annotations.Nullable;

public abstract class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    /**
     * Every level spans this range whatever its dimension, where the game takes build height from
     * the dimension type.
     */
    private static final int MIN_Y = -64, MAX_Y = 319;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final ChunkGenerator generator;
    private final RandomSource random;
    private final LevelData levelData = new LevelData();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;
    /** Written sections by section key; sections never written are read from the generator. */
    private final Map<Long, Section> sections = new HashMap<>();
    /** Per chunk: the highest written section index. */
    private final Map<Long, Integer> topSection = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.generator = new ChunkGenerator();
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    /** No spawn protection nor world border in the stand-in: every block may be touched. */
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }
    public ChunkGenerator generator() { return generator; }
    @Override public RandomSource getRandom() { return random; }
    @Override public int getSeaLevel() { return generator.seaLevel(); }
    @Override public int getMinY() { return MIN_Y; }
    public LevelData getLevelData() { return levelData; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }

    // ---- blocks --------------------------------------------------------------------------------

    @Override public BlockState getBlockState(BlockPos pos) { return getBlockState(pos.getX(), pos.getY(), pos.getZ()); }

    private BlockState getBlockState(int x, int y, int z) {
        // Outside the range this gives plain air, where the game returns void air.
        if (y < MIN_Y || y > MAX_Y) return Blocks.AIR.defaultBlockState();
        Section s = sections.get(sectionKey(x >> 4, y >> 4, z >> 4));
        return s != null ? s.get(x & 15, y & 15, z & 15) : generator.stateAt(x, y, z);
    }

    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Stores the state (flags are accepted; neighbours are not updated). False when the state was already there. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        if (y < MIN_Y || y > MAX_Y) return false;
        int cx = x >> 4, sy = y >> 4, cz = z >> 4;
        getChunk(cx, cz); // generated before the write lands
        long key = sectionKey(cx, sy, cz);
        Section s = sections.get(key);
        if (s == null) {
            if (generator.stateAt(x, y, z) == state) return false;
            s = new Section(generator, cx, sy, cz);
            sections.put(key, s);
            topSection.merge(chunkKey(cx, cz), sy, Math::max);
        }
        BlockState old = s.get(x & 15, y & 15, z & 15);
        if (old == state) return false;
        s.set(x & 15, y & 15, z & 15, state);
        long at = pos.asLong();
        // Only the block entity is swapped; the game also runs the new state's placement hook,
        // updates light and sends the change to clients.
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(at);
            BlockEntity be = state.getBlock().newBlockEntity(pos.immutable(), state);
            if (be != null) blockEntities.put(at, be);
        } else if (blockEntities.get(at) != null) {
            blockEntities.get(at).setBlockState(state);
        }
        return true;
    }

    /** Neighbour updates are not simulated: nothing reacts. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** Leaves the block's fluid behind (water stays water), otherwise air. */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Any fluid becomes a water source and isMoving is ignored; the game puts back the fluid's
        // own block, so lava stays lava and a flowing level is kept.
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, (fluid.isEmpty() ? Blocks.AIR : Blocks.WATER).defaultBlockState(), 3);
    }

    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** One above the highest block matching the heightmap's rule in the column. */
    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        Integer top = topSection.get(chunkKey(x >> 4, z >> 4));
        int y = Math.max(generator.topY(x, z), top == null ? MIN_Y : top * 16 + 15);
        for (; y >= MIN_Y; y--) {
            if (type.isOpaque().test(getBlockState(x, y, z))) return y + 1;
        }
        return MIN_Y;
    }

    /** Open sky: nothing but air and non-blocking blocks above pos. */
    public boolean canSeeSky(BlockPos pos) {
        // Decided by the MOTION_BLOCKING height here, not by full sky light as in the game, so
        // glass and other see-through blocks that stop motion count as cover.
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public LevelChunk getChunk(int cx, int cz) { return chunks.computeIfAbsent(chunkKey(cx, cz), k -> new LevelChunk(cx, cz)); }

    public boolean hasChunk(int cx, int cz) { return chunks.containsKey(chunkKey(cx, cz)); }

    public Holder<Biome> getBiome(BlockPos pos) {
        return generator.getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, null);
    }

    /** Walks the ray through the block grid and stops at the first collision box it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = floor(from.x), y = floor(from.y), z = floor(from.z);
        int ex = floor(to.x), ey = floor(to.y), ez = floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy),
                tdz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * tdx;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * tdy;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * tdz;
        while (true) {
            BlockHitResult hit = clipBlock(x, y, z, from, dx, dy, dz);
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1) break;
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                if (ty > 1) break;
                y += sy;
                ty += tdy;
            } else {
                if (tz > 1) break;
                z += sz;
                tz += tdz;
            }
        }
        return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private @Nullable BlockHitResult clipBlock(int x, int y, int z, Vec3 from, double dx, double dy, double dz) {
        BlockPos pos = new BlockPos(x, y, z);
        VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
        if (shape.isEmpty()) return null;
        // The ray meets the box around the whole shape, so a stair is hit as a full cube; the game
        // clips against the shape's own boxes.
        AABB box = shape.bounds().move(x, y, z);
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
        double[] start = {from.x, from.y, from.z}, d = {dx, dy, dz};
        double enter = 0, exit = 1;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (start[i] < lo[i] || start[i] > hi[i]) return null;
                continue;
            }
            double a = (lo[i] - start[i]) / d[i], b = (hi[i] - start[i]) / d[i];
            double near = Math.min(a, b), far = Math.max(a, b);
            if (near > enter) {
                enter = near;
                axis = i;
            }
            exit = Math.min(exit, far);
            if (enter > exit) return null;
        }
        Vec3 at = from.add(dx * enter, dy * enter, dz * enter);
        if (axis < 0) return new BlockHitResult(at, nearest(-dx, -dy, -dz), pos, true);
        Direction face = switch (axis) {
            case 0 -> dx > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> dy > 0 ? Direction.DOWN : Direction.UP;
            default -> dz > 0 ? Direction.NORTH : Direction.SOUTH;
        };
        return new BlockHitResult(at, face, pos, false);
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y >= 0 ? Direction.UP : Direction.DOWN;
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** No block collision box inside the box (the entity is not considered). */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Each block counts by its whole bounding box, not its exact shape, and the world border
        // and hard-colliding entities are not checked, unlike the game.
        for (int x = floor(box.minX); x <= floor(box.maxX - 1.0E-7); x++) {
            for (int y = floor(box.minY); y <= floor(box.maxY - 1.0E-7); y++) {
                for (int z = floor(box.minZ); z <= floor(box.maxZ - 1.0E-7); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(x, y, z).intersects(box)) return false;
                }
            }
        }
        return true;
    }

    // ---- entities ------------------------------------------------------------------------------

    /** Posts EntityJoinLevelEvent (server side); a cancelled join keeps the entity out and returns false. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (!clientSide && NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        addEntityDirectly(entity);
        return true;
    }

    /**
     * Keyed by numeric id, so an entity whose id is already present replaces the old one; the
     * game's server level refuses an entity whose UUID is already there.
     */
    protected void addEntityDirectly(Entity entity) { entities.put(entity.getId(), entity); }

    /** Every entity in the level that has not been removed, in the order they joined. */
    public Iterable<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return List.copyOf(entities.values());
    }

    public @Nullable Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        for (Entity e : getAllEntities()) if (e instanceof Player p && p.getUUID().equals(uuid)) return p;
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    // ---- sounds and game events: nothing happens ---------------------------------------------

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
    }

    public void gameEvent(@Nullable Entity source, Holder<GameEvent> event, Vec3 pos) {
    }

    // ---- storage keys --------------------------------------------------------------------------

    private static int floor(double v) { return (int) Math.floor(v); }
    protected static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }
    private static long sectionKey(int cx, int sy, int cz) { return ((long) cx << 38) ^ ((long) (cz & 0x3FFFFF) << 16) ^ (sy & 0xFFFF); }

    /** 16x16x16 blocks as indices into a palette of the states used in the section. */
    private static final class Section {
        private final List<BlockState> palette = new ArrayList<>();
        private final Map<BlockState, Short> ids = new HashMap<>();
        private final short[] data = new short[4096];

        Section(ChunkGenerator generator, int cx, int sy, int cz) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int wx = cx * 16 + x, wz = cz * 16 + z, ground = generator.groundY(wx, wz);
                    for (int y = 0; y < 16; y++) set(x, y, z, generator.stateAt(wx, sy * 16 + y, wz, ground));
                }
            }
        }

        BlockState get(int x, int y, int z) { return palette.get(data[(y << 8) | (z << 4) | x]); }

        void set(int x, int y, int z, BlockState state) {
            Short id = ids.get(state);
            if (id == null) {
                id = (short) palette.size();
                palette.add(state);
                ids.put(state, id);
            }
            data[(y << 8) | (z << 4) | x] = id;
        }
    }

    /** Takes the entity out of this level without removing it (it moves to another level). */
    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }
}
