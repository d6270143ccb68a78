// Stand-in for the host's API (Minecraft/NeoForge): KeyMapping, a named binding with its queued clicks and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    public record Category(Identifier id) {
    }

    /** Every mapping by name; a later mapping of the same name replaces the earlier one. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    public String getName() { return name; }

    /** The bound key (GLFW key code, or mouse button for MOUSE). */
    public int getKey() { return key; }

    /** Takes one queued press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public void setDown(boolean down) { this.down = down; }

    public boolean matches(KeyEvent event) {
        return type == InputConstants.Type.KEYSYM && event.key() == key;
    }

    /** A press of the key: one more queued click on each mapping bound to it. */
    public static void click(InputConstants.Type type, int key) {
        for (KeyMapping k : bound(type, key)) k.clickCount++;
    }

    /** The key went down or up. */
    public static void set(InputConstants.Type type, int key, boolean down) {
        for (KeyMapping k : bound(type, key)) k.down = down;
    }

    /** Releases every key and drops queued clicks (a screen opened). */
    public static void releaseAll() {
        for (KeyMapping k : all()) {
            k.down = false;
            k.clickCount = 0;
        }
    }

    private static KeyMapping[] all() {
        synchronized (ALL) {
            return ALL.values().toArray(new KeyMapping[0]);
        }
    }

    private static KeyMapping[] bound(InputConstants.Type type, int key) {
        return java.util.Arrays.stream(all()).filter(k -> k.type == type && k.key == key).toArray(KeyMapping[]::new);
    }
}
