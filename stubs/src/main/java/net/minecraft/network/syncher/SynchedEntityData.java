// Stand-in for the host's API (Minecraft/NeoForge): SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Values keyed by accessor id; a changed value notifies the holder. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final DataItem<?>[] items;

    private SynchedEntityData(SyncedDataHolder holder, DataItem<?>[] items) {
        this.holder = holder;
        this.items = items;
    }

    /** Ids count on from the nearest superclass that defined any, as each class adds its own. */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        // Ids have no cap here, where Minecraft throws once an id would pass 254.
        synchronized (LAST_ID) {
            int id = 0;
            if (LAST_ID.containsKey(owner)) {
                id = LAST_ID.get(owner) + 1;
            } else {
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID.containsKey(c)) {
                        id = LAST_ID.get(c) + 1;
                        break;
                    }
                }
            }
            LAST_ID.put(owner, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> item = key.id() < items.length ? items[key.id()] : null;
        if (item == null || !item.accessor.equals(key)) {
            throw new IllegalArgumentException("Unknown data id " + key.id() + " for " + holder.getClass().getSimpleName());
        }
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        // No dirty flag is set, so nothing is queued for sending; Minecraft marks the item and the
        // data dirty besides notifying the holder.
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            holder.onSyncedDataUpdated(key);
        }
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            for (DataItem<?> item : items) {
                if (item.accessor.id() == key.id()) {
                    throw new IllegalArgumentException("Duplicate id value for " + key.id());
                }
            }
            items.add(new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() {
            int size = 0;
            for (DataItem<?> item : items) size = Math.max(size, item.accessor.id() + 1);
            DataItem<?>[] array = new DataItem<?>[size];
            // Gaps in the ids stay null here, where Minecraft's build throws when any id below the
            // highest was never defined.
            for (DataItem<?> item : items) array[item.accessor.id()] = item;
            return new SynchedEntityData(holder, array);
        }
    }
}
