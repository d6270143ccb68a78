// Stand-in for the host's API (Minecraft/NeoForge): CommandSourceStack (who runs a command, where, and its feedback).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    final int permissionLevel;
    private final Consumer<Component> output;

    /** entity is null for the console; output receives success and failure messages (may be null). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity,
                              int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    /**
     * allowLogging is ignored here; the game also broadcasts logged feedback to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (output != null) output.accept(message.get());
    }

    /**
     * Passes the message unstyled; the game colours failures red.
     */
    public void sendFailure(Component message) {
        if (output != null) output.accept(message);
    }
}
