// Stand-in for the host's API (Minecraft/NeoForge): what a payload handler knows about the packet it handles.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sender; on the client the local player. */
    Player player();
}
