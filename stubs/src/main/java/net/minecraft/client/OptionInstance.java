// Stand-in for the host's API (Minecraft/NeoForge): OptionInstance, one value of the options screen.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() { return value; }
}
