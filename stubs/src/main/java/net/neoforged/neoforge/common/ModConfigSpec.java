// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, comments, ranges and validators.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public int correct(CommentedConfig config) {
        int corrections = 0;
        for (ConfigValue<?> value : values) {
            // A plain value where a table of this path should be is dropped, so the path can be set.
            for (int i = 1; i < value.path.size(); i++) {
                List<String> parent = value.path.subList(0, i);
                if (config.get(parent) != null && !(config.get(parent) instanceof UnmodifiableConfig)) {
                    config.remove(parent);
                }
            }
            Object raw = config.get(value.path);
            Object corrected = value.correct(raw);
            if (!corrected.equals(raw)) {
                config.set(value.path, corrected);
                corrections++;
            }
            config.setComment(value.path, value.comment);
        }
        return corrections;
    }

    @Override
    public void acceptConfig(@Nullable UnmodifiableConfig config) {
        // A reload keeps the spec loaded throughout, so readers on other threads never see it unloaded.
        loaded = loaded && config != null;
        for (ConfigValue<?> value : values) {
            value.accept(config == null ? null : config.get(value.path));
        }
        loaded = config != null;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(split(path), defaultValue, takeComment()));
        }

        /** The supplier gives a new element for a config screen; there is none here, so it is not kept. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(split(path), List.copyOf(defaultValue), takeComment(),
                    raw -> raw instanceof List<?> list ? filter(list, elementValidator) : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(split(path), defaultValue, takeComment(range(min, max)), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(split(path), defaultValue, takeComment(range(min, max)), min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String takeComment(String... extraLines) {
            String text = Stream.concat(Arrays.stream(comment), Arrays.stream(extraLines))
                    .map(line -> " " + line)
                    .collect(Collectors.joining("\n"));
            comment = new String[0];
            return text.isEmpty() ? null : text;
        }

        private static String range(Object min, Object max) {
            return "Range: " + min + " ~ " + max;
        }

        private static List<String> split(String path) {
            return List.of(path.split("\\."));
        }

        @SuppressWarnings("unchecked")
        private static <T> List<? extends T> filter(List<?> list, Predicate<Object> validator) {
            return (List<? extends T>) list.stream().filter(validator).toList();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        @Nullable
        private final String comment;
        /** The value a raw entry stands for, or null when it is of the wrong type or invalid. */
        private final Function<Object, T> reader;
        private ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, @Nullable String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
            if (!defaultValue.equals(reader.apply(defaultValue))) {
                throw new IllegalArgumentException("Invalid default for " + this + ": " + defaultValue);
            }
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + this);
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return String.join(".", path);
        }

        private T correct(@Nullable Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            return read != null ? read : defaultValue;
        }

        private void accept(@Nullable Object raw) {
            value = correct(raw);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean bool ? bool : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, @Nullable String comment, int min, int max) {
            super(path, defaultValue, comment,
                    raw -> raw instanceof Integer number && number >= min && number <= max ? number : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, @Nullable String comment, double min, double max) {
            super(path, defaultValue, comment,
                    raw -> raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max
                            ? number.doubleValue() : null);
        }
    }
}
