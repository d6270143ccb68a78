// Stand-in for the host's API (Minecraft/NeoForge): something that carries data attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    /** The stored value; on first read the type's default is created and stored. */
    <T> T getData(AttachmentType<T> type);

    /** Stores the value and returns the previous one (or null); synced types are sent to their players. */
    <T> T setData(AttachmentType<T> type, T data);

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }
}
