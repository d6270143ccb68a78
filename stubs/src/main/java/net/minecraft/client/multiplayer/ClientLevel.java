// Stand-in for the host's API (Minecraft/NeoForge): ClientLevel, the client's view of the server's level: blocks, time
// and entities are read from it, with the client's own LocalPlayer in place of its server player. Particles are dropped.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.getSeed());
        this.server = server;
    }

    /**
     * Every entity other than the client's player comes back as the server's own object, so
     * changing it here changes the server's state; the game's client level keeps its own copies.
     */
    private static Entity view(Entity e) {
        LocalPlayer me = Minecraft.getInstance().player;
        return me != null && e == me.serverPlayer() ? me : e;
    }

    public List<Player> players() {
        List<Player> out = new ArrayList<>();
        for (ServerPlayer p : server.players()) out.add((Player) view(p));
        return out;
    }

    @Override public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : server.getAllEntities()) out.add(view(e));
        return out;
    }

    @Override public @Nullable Entity getEntity(int id) {
        Entity e = server.getEntity(id);
        return e == null ? null : view(e);
    }

    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    @Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return server.getBlockEntity(pos); }

    @Override public int getHeight(Heightmap.Types type, int x, int z) { return server.getHeight(type, x, z); }

    @Override public BlockHitResult clip(ClipContext context) { return server.clip(context); }

    @Override public long getGameTime() { return server.getGameTime(); }

    @Override public long getDayTime() { return server.getDayTime(); }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
