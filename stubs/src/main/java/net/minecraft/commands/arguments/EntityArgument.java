// Stand-in for the host's API (Minecraft/NeoForge): EntityArgument (a single online player, by name).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Accepts only a plain name of up to 16 letters, digits or underscores; the game also
        // parses selectors like @p.
        if (!word.matches("[0-9A-Za-z_]{1,16}")) throw new CommandSyntaxException("Invalid player name '" + word + "'");
        return word;
    }

    /** Resolves the parsed name among the players online now. */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
