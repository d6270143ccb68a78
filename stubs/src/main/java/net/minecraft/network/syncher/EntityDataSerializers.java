// Stand-in for the host's API (Minecraft/NeoForge): EntityDataSerializers.
package net.minecraft.network.syncher;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class EntityDataSerializers {
    /**
     * These hold only a copy function; Minecraft's serializers also carry a stream codec.
     */
    public static final EntityDataSerializer<Byte> BYTE = v -> v;
    public static final EntityDataSerializer<Integer> INT = v -> v;
    public static final EntityDataSerializer<Float> FLOAT = v -> v;
    public static final EntityDataSerializer<Boolean> BOOLEAN = v -> v;
    public static final EntityDataSerializer<String> STRING = v -> v;
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = v -> new Vector3f(v);

    private EntityDataSerializers() {}
}
