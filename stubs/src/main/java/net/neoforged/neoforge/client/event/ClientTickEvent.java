// Stand-in for the host's API (Minecraft/NeoForge): ClientTickEvent, posted on the game bus at the start (Pre) and end (Post) of each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
