// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, comments, ranges and validators.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() { return loaded; }

    @Override
    public int correct(CommentedConfig config) {
        int corrections = 0;
        for (ConfigValue<?> value : values) {
            // A plain value where a table of this path should be is dropped, so the path can be set.
            for (int i = 1; i < value.path.size(); i++) {
                if (!(config.get(value.path.subList(0, i)) instanceof UnmodifiableConfig)) {
                    config.remove(value.path.subList(0, i));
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
        values.forEach(value -> value.accept(config));
        loaded = config != null;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return new BooleanValue(this, path, defaultValue);
        }

        // newElement is for a config screen; there is none here.
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> validator) {
            return new ConfigValue<List<? extends T>>(this, path, List.copyOf(defaultValue),
                    raw -> raw instanceof List<?> list ? (List<T>) list.stream().filter(validator).toList() : null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(this, path, defaultValue, min, max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return new DoubleValue(this, path, defaultValue, min, max);
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        @Nullable
        private final String comment;
        // The value a raw entry (maybe null) stands for; null when missing, of the wrong type or invalid.
        private final Function<Object, T> reader;
        // Null while its config is not loaded.
        private volatile T value;

        // Joins the builder and takes its pending comment, then the extra lines.
        ConfigValue(Builder builder, String path, T defaultValue, Function<Object, T> reader, String... extraComment) {
            this.path = List.of(path.split("\\."));
            this.defaultValue = defaultValue;
            this.reader = reader;
            List<String> lines = new ArrayList<>(builder.comment);
            lines.addAll(List.of(extraComment));
            comment = lines.isEmpty() ? null : " " + String.join("\n ", lines);
            builder.comment = List.of();
            builder.values.add(this);
        }

        @Override
        public T get() {
            if (value == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " read before loading");
            }
            return value;
        }

        public T getDefault() { return defaultValue; }

        private T correct(Object raw) { return Objects.requireNonNullElse(reader.apply(raw), defaultValue); }

        private void accept(UnmodifiableConfig config) {
            value = config == null ? null : correct(config.get(path));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String path, boolean defaultValue) {
            super(builder, path, defaultValue, raw -> raw instanceof Boolean bool ? bool : null);
        }
    }

    /**
     * An entry outside min to max gives the default here and in DoubleValue below, while
     * NeoForge's range check clamps it to the nearer bound.
     */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue, raw -> raw instanceof Integer number && number >= min && number <= max
                    ? number : null, "Range: " + min + " ~ " + max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String path, double defaultValue, double min, double max) {
            super(builder, path, defaultValue, raw -> raw instanceof Number number && number.doubleValue() >= min
                    && number.doubleValue() <= max ? number.doubleValue() : null, "Range: " + min + " ~ " + max);
        }
    }
}
