// Stand-in for the host's API (Minecraft/NeoForge): the running server, a plain container the host fills.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Path serverDirectory;
    private final Path worldDirectory;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final WorldData worldData = new WorldData();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path serverDirectory, Path worldDirectory) {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
    }

    public PlayerList getPlayerList() { return playerList; }

    public void addLevel(ResourceKey<Level> key, ServerLevel level) { levels.put(key, level); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public int getTickCount() { return tickCount; }

    public void setTickCount(int tickCount) { this.tickCount = tickCount; }

    public Path getServerDirectory() { return serverDirectory; }

    public Path getWorldPath(LevelResource resource) { return worldDirectory.resolve(resource.getId()).normalize(); }

    public WorldData getWorldData() { return worldData; }

    /** Asks the server to stop; the host's loop ends once {@link #isRunning()} is false. */
    public void halt(boolean waitForShutdown) { running = false; }

    /**
     * The halt above ignores waitForShutdown and returns at once; Minecraft's waits for the server
     * thread to end when it is true.
     */
    public boolean isRunning() { return running; }
}
