// Stand-in for the host's API (NeoForge): config values defined in sections, loaded from and written to a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike NeoForge, where the framework loads the file through the mod's ModConfig, this stub reads
 * its TOML file only when load(Path) is called, and every get() before that throws.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads {@code file}, putting back each missing or unreadable value's default and clamping values out of
     * range, then writes the file with every value and its comment.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot create " + file.getParent(), e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build();
        loaded.load();
        for (ConfigValue<?> value : values) {
            loaded.set(value.path, value.correct(loaded.get(value.path)));
            if (value.comment != null) loaded.setComment(value.path, value.comment);
        }
        loaded.save();
        loaded.close();
        config = loaded;
    }

    /** Each value's dotted path and current value, in the order defined. */
    public Map<String, Object> entries() {
        Map<String, Object> entries = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) entries.put(String.join(".", value.path), value.get());
        return entries;
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec[] spec;
        final List<String> path;
        final String comment;
        final T defaultValue;

        ConfigValue(ModConfigSpec[] spec, List<String> path, String comment, T defaultValue) {
            this.spec = spec;
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        /** The value to store for what the file held ({@code null} when absent). */
        Object correct(Object raw) {
            return raw != null && raw.getClass() == defaultValue.getClass() ? raw : defaultValue;
        }

        public T get() {
            if (spec[0] == null || spec[0].config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            @SuppressWarnings("unchecked")
            T value = (T) correct(spec[0].config.get(path));
            return value;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(ModConfigSpec[] spec, List<String> path, String comment, int def, int min, int max) {
            super(spec, path, comment, def);
            this.min = min;
            this.max = max;
        }

        @Override Object correct(Object raw) {
            return raw instanceof Number n ? (int) Math.clamp(n.longValue(), min, max) : defaultValue;
        }

        public int getAsInt() {
            return get();
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(ModConfigSpec[] spec, List<String> path, String comment, double def, double min, double max) {
            super(spec, path, comment, def);
            this.min = min;
            this.max = max;
        }

        @Override Object correct(Object raw) {
            return raw instanceof Number n && !Double.isNaN(n.doubleValue()) ? Math.clamp(n.doubleValue(), min, max) : defaultValue;
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec[] spec, List<String> path, String comment, boolean def) {
            super(spec, path, comment, def);
        }

        public boolean getAsBoolean() {
            return get();
        }
    }

    /**
     * Offers only int, double and boolean values; NeoForge's Builder also defines strings, longs,
     * enums and lists, among others.
     */
    public static final class Builder {
        // Values are created before the spec; they share this holder, filled by build().
        private final ModConfigSpec[] spec = new ModConfigSpec[1];
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(spec, path(key), comment, def, min, max));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(spec, path(key), comment, def, min, max));
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(spec, path(key), comment, def));
        }

        public ModConfigSpec build() {
            spec[0] = new ModConfigSpec(values);
            return spec[0];
        }
    }
}
