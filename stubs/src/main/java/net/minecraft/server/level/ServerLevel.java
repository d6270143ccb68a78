// Stand-in for the host's API (Minecraft/NeoForge): ServerLevel (a level of the running server: players, chunk source, rules, ticking).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private static final int VIEW = 8;
    private final GameRules gameRules = new GameRules();
    /** Chunks decorated, and chunks loaded with all their neighbours decorated. */
    private final Set<Long> decorated = new HashSet<>(), full = new HashSet<>();
    /** While a chunk is decorated: features write in it and its neighbours only. */
    private boolean decorating;
    private int regionX, regionZ;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(generator());
    }

    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public GameRules getGameRules() { return gameRules; }
    @Override public long getSeed() { return seed; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public boolean ensureCanWrite(BlockPos pos) {
        return pos.getY() >= getMinY() && (!decorating
                || Math.abs((pos.getX() >> 4) - regionX) <= 1 && Math.abs((pos.getZ() >> 4) - regionZ) <= 1);
    }

    /**
     * Loads the chunk. The first time, as the game generates a chunk in full, it and its neighbours are decorated (each
     * chunk once), so no later decoration writes into it.
     */
    @Override public LevelChunk getChunk(int cx, int cz) {
        if (!decorating && full.add(chunkKey(cx, cz))) {
            decorating = true;
            try {
                for (regionX = cx - 1; regionX <= cx + 1; regionX++) for (regionZ = cz - 1; regionZ <= cz + 1; regionZ++) {
                    if (decorated.add(chunkKey(regionX, regionZ))) generator().applyBiomeDecoration(this, regionX, regionZ);
                }
            } finally {
                decorating = false;
            }
        }
        return super.getChunk(cx, cz);
    }

    public void setRespawnData(LevelData.RespawnData data) { getLevelData().setSpawn(data); }

    /** The overworld's time of day (this level's own when the server has no overworld). */
    public long getOverworldClockTime() {
        ServerLevel overworld = server == null ? null : server.overworld();
        return overworld == null ? dayTime : overworld.getDayTime();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(server.getWorldData().getDifficulty());
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public @Nullable Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** Particles are not simulated; no player is sent any. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** A player joining the level (login, respawn, dimension change): posts EntityJoinLevelEvent, which cannot keep a player out. */
    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false));
        addEntityDirectly(player);
    }

    /**
     * One game tick: advances game time and time of day, keeps the chunks within 8 of each player loaded, spawns mobs
     * naturally near players (unless the rule SPAWN_MOBS is off), then ticks every
     * entity (players too) between EntityTickEvent.Pre and Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (ServerPlayer p : players()) {
            int cx = p.getBlockX() >> 4, cz = p.getBlockZ() >> 4;
            for (int x = cx - VIEW; x <= cx + VIEW; x++) for (int z = cz - VIEW; z <= cz + VIEW; z++) getChunk(x, z);
        }
        NaturalSpawner.tick(this);
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
    }
}
