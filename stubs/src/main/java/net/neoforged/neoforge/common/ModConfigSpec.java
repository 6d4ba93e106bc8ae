// Stand-in for NeoForge's ModConfigSpec: typed, commented config values read from and written to a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final Config spec = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    private final Config values = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    private final List<ConfigValue<?>> valueList;
    private @Nullable CommentedFileConfig config;

    private ModConfigSpec(List<ConfigValue<?>> valueList) {
        this.valueList = List.copyOf(valueList);
        for (ConfigValue<?> value : this.valueList) {
            value.owner = this;
            spec.set(value.getPath(), value.getSpec());
            values.set(value.getPath(), value);
        }
    }

    /** Path to ValueSpec, in definition order. */
    public UnmodifiableConfig getSpec() {
        return spec.unmodifiable();
    }

    /** Path to ConfigValue, in definition order. */
    public UnmodifiableConfig getValues() {
        return values.unmodifiable();
    }

    /**
     * Reads the file (created when missing), writes every missing or invalid key with its default and
     * every comment, saves when anything was corrected, and takes every value fresh from the file: a
     * (re)start, so worldRestart values take the file's value too.
     */
    public void load(Path file) {
        // Unlike NeoForge, where the mod loader reads, corrects and watches the config file and
        // ModConfigSpec has no load or reload taking a path, in this stub the host reads the file
        // by calling load and then reload.
        if (config != null) {
            config.close();
        }
        try {
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) {
                Files.createDirectories(dir);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        config.load();
        if (correct(config)) {
            config.save();
        }
        for (ConfigValue<?> value : valueList) {
            value.refresh();
        }
    }

    /**
     * Reads the same file again after it changed on disk. Values marked worldRestart keep what get()
     * returned until the next load; getRaw() reads the new file.
     */
    public void reload() {
        CommentedFileConfig loaded = requireLoaded();
        loaded.load();
        if (correct(loaded)) {
            loaded.save();
        }
        for (ConfigValue<?> value : valueList) {
            if (!value.getSpec().needsWorldRestart()) {
                value.refresh();
            }
        }
    }

    public void save() {
        requireLoaded().save();
    }

    private CommentedFileConfig requireLoaded() {
        if (config == null) {
            throw new IllegalStateException("Cannot use config values before the config is loaded");
        }
        return config;
    }

    /** True when something in the file had to change. */
    private boolean correct(CommentedConfig file) {
        boolean changed = false;
        for (ConfigValue<?> value : valueList) {
            List<String> path = value.getPath();
            ValueSpec valueSpec = value.getSpec();
            Object raw = file.contains(path) ? file.get(path) : null;
            Object fixed = valueSpec.correct(raw);
            if (raw == null || fixed != raw) {
                if (raw != null) {
                    LOGGER.warn("Incorrect key {} was corrected from {} to {}", String.join(".", path), raw, fixed);
                }
                file.set(path, fixed);
                changed = true;
            }
            String comment = valueSpec.getComment();
            if (comment != null && !comment.equals(file.getComment(path))) {
                file.setComment(path, comment);
                changed = true;
            }
        }
        changed |= removeUnknown(file, new ArrayList<>());
        if (changed) {
            // A corrected file is written in definition order, whatever order its keys had.
            Map<List<String>, Object> kept = new LinkedHashMap<>();
            for (ConfigValue<?> value : valueList) {
                kept.put(value.getPath(), file.get(value.getPath()));
            }
            file.clear();
            kept.forEach((path, raw) -> {
                file.set(path, raw);
                file.setComment(path, spec.<ValueSpec>get(path).getComment());
            });
        }
        return changed;
    }

    private boolean removeUnknown(CommentedConfig level, List<String> parent) {
        boolean changed = false;
        for (Map.Entry<String, Object> entry : new ArrayList<>(level.valueMap().entrySet())) {
            List<String> path = new ArrayList<>(parent);
            path.add(entry.getKey());
            Object known = spec.contains(path) ? spec.get(path) : null;
            if (known == null) {
                LOGGER.warn("Unknown key {} was removed", String.join(".", path));
                level.remove(List.of(entry.getKey()));
                changed = true;
            } else if (known instanceof UnmodifiableConfig && entry.getValue() instanceof CommentedConfig sub) {
                changed |= removeUnknown(sub, path);
            }
        }
        return changed;
    }

    /**
     * NeoForge's builder also has push and pop for sections and defines for more value types, but
     * this stub has neither. Here a section comes only from the dots in a path, so "a.b" is key b
     * inside section a.
     */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private @Nullable String comment;
        private boolean worldRestart;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder worldRestart() {
            worldRestart = true;
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            comment = comment == null ? "Range: " + range : comment + "\nRange: " + range;
            return add(new IntValue(split(path), () -> defaultValue, take(range::test, range, null)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(split(path), () -> defaultValue, take(o -> o instanceof Boolean, null, null)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> validator = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            ValueSpec valueSpec = take(validator, null, elementValidator);
            return add(new ConfigValue<>(split(path), () -> defaultValue, valueSpec));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private ValueSpec take(Predicate<Object> validator, @Nullable Range<?> range,
                @Nullable Predicate<Object> elementValidator) {
            ValueSpec valueSpec = elementValidator == null
                    ? new ValueSpec(comment, worldRestart, validator, range)
                    : new ListValueSpec(comment, worldRestart, validator, elementValidator);
            comment = null;
            worldRestart = false;
            return valueSpec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> configValue = value;
            configValue.getSpec().defaultSupplier = configValue.defaultSupplier;
            values.add(value);
            return value;
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            if (min.compareTo(max) > 0) {
                throw new IllegalArgumentException("Range min must be less than or equal to max");
            }
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        public boolean test(Object value) {
            return clazz.isInstance(value) && min.compareTo(clazz.cast(value)) <= 0 && max.compareTo(clazz.cast(value)) >= 0;
        }

        @Override
        public String toString() {
            if (clazz == Integer.class) {
                if (max.equals(Integer.MAX_VALUE)) {
                    return "> " + min;
                }
                if (min.equals(Integer.MIN_VALUE)) {
                    return "< " + max;
                }
            }
            return min + " ~ " + max;
        }
    }

    public static class ValueSpec {
        private final @Nullable String comment;
        private final boolean worldRestart;
        private final Predicate<Object> validator;
        private final @Nullable Range<?> range;
        private Supplier<?> defaultSupplier = () -> null;

        private ValueSpec(@Nullable String comment, boolean worldRestart, Predicate<Object> validator,
                @Nullable Range<?> range) {
            this.comment = comment;
            this.worldRestart = worldRestart;
            this.validator = validator;
            this.range = range;
        }

        public @Nullable String getComment() {
            return comment;
        }

        public boolean needsWorldRestart() {
            return worldRestart;
        }

        public @Nullable Range<?> getRange() {
            return range;
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }

        public boolean test(@Nullable Object value) {
            return value != null && validator.test(value);
        }

        /** The value itself when valid; an integer clamped into its range; otherwise the default. */
        public Object correct(@Nullable Object value) {
            if (test(value)) {
                return value;
            }
            if (range != null && range.getMin() instanceof Integer min && range.getMax() instanceof Integer max
                    && (value instanceof Integer || value instanceof Long)) {
                return (int) Math.clamp(((Number) value).longValue(), min, max);
            }
            return getDefault();
        }
    }

    public static class ListValueSpec extends ValueSpec {
        private final Predicate<Object> elementValidator;

        private ListValueSpec(@Nullable String comment, boolean worldRestart, Predicate<Object> validator,
                Predicate<Object> elementValidator) {
            super(comment, worldRestart, validator, null);
            this.elementValidator = elementValidator;
        }

        /** A list keeps its valid elements; anything else becomes the default. */
        @Override
        public Object correct(@Nullable Object value) {
            if (test(value)) {
                return value;
            }
            if (value instanceof List<?> list) {
                return new ArrayList<>(list.stream().filter(elementValidator).toList());
            }
            return getDefault();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final ValueSpec valueSpec;
        private @Nullable ModConfigSpec owner;
        private @Nullable T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, ValueSpec valueSpec) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.valueSpec = valueSpec;
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return valueSpec;
        }

        /** The value in effect: for worldRestart values, the one loaded at the last (re)start or set since. */
        @Override
        public T get() {
            if (cached == null) {
                cached = getRaw();
            }
            return cached;
        }

        /** The value in the config as it is now, as saved on disk. */
        @SuppressWarnings("unchecked")
        public T getRaw() {
            return (T) owner().requireLoaded().getOrElse(path, (Supplier<Object>) defaultSupplier);
        }

        /** Sets the value in memory (get and getRaw); save() writes it to the file. */
        public void set(T value) {
            owner().requireLoaded().set(path, Objects.requireNonNull(value));
            cached = value;
        }

        public void save() {
            owner().save();
        }

        private void refresh() {
            cached = getRaw();
        }

        private ModConfigSpec owner() {
            if (owner == null) {
                throw new IllegalStateException("Cannot use config value " + path + " before the spec is built");
            }
            return owner;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier, ValueSpec valueSpec) {
            super(path, defaultSupplier, valueSpec);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier, ValueSpec valueSpec) {
            super(path, defaultSupplier, valueSpec);
        }
    }
}
