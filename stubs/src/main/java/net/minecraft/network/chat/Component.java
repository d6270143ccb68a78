// Stand-in for the host's API (Minecraft/NeoForge): Component (chat text).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }

    /** The plain text: literal text, or the translation resolved from the mod's lang file; then the siblings. */
    String getString();

    Style getStyle();

    MutableComponent copy();
}
