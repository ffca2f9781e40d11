// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: typed, validated TOML config values.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import com.electronwill.nightconfig.core.CommentedConfig;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) value.spec = this;
    }

    /** Binds the spec to a loaded config and repairs it: defaults for missing/bad values, clamped ranges, comments. */
    public void setConfig(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object fixed = value.corrector.apply(raw);
            // The class check also rewrites e.g. a double stored as "1" to "1.0".
            if (!Objects.equals(raw, fixed) || raw.getClass() != fixed.getClass()) config.set(value.path, fixed);
            if (value.comment != null) config.setComment(value.path, value.comment);
            value.cached = fixed;
        }
        this.config = config;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<String> paths = new HashSet<>();
        private String pendingComment;

        /** Applies to the next define call only. */
        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, takeComment(null)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, path);
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path, defaultValue, takeComment(null),
                    raw -> type.isInstance(raw) ? raw : defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, takeComment(rangeLine(min, max))));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path, defaultValue, min, max, takeComment(rangeLine(min, max))));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max, takeComment(rangeLine(min, max))));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // A mutable-backed copy so contains(null) answers false instead of throwing like List.of does.
            List<? extends T> def = Collections.unmodifiableList(new ArrayList<>(defaultValue));
            return add(new ConfigValue<>(path, def, takeComment(null),
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator) ? raw : def));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!paths.add(String.join(".", value.getPath()))) throw new IllegalArgumentException("Duplicate config path " + value.getPath());
            values.add(value);
            return value;
        }

        private static String rangeLine(Object min, Object max) {
            return "Range: " + min + " ~ " + max;
        }

        /** Joins the pending comment with an optional extra line; the leading space keeps "# text" readable in TOML. */
        private String takeComment(String extra) {
            List<String> lines = new ArrayList<>();
            if (pendingComment != null) lines.addAll(List.of(pendingComment.split("\n")));
            if (extra != null) lines.add(extra);
            pendingComment = null;
            return lines.isEmpty() ? null : " " + String.join("\n ", lines);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        // Returns the raw value if valid, else a repaired one boxed as T (so TOML's Integer/Long mix never leaks out).
        private final UnaryOperator<Object> corrector;
        private ForgeConfigSpec spec;
        private volatile Object cached;

        private ConfigValue(String path, T defaultValue, String comment, UnaryOperator<Object> corrector) {
            this.path = List.of(path.split("\\."));
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.corrector = corrector;
        }

        /** The corrected value from the loaded config, or the default before any config is loaded. */
        @Override
        @SuppressWarnings("unchecked")  // correctors only produce values of T's type
        public T get() {
            return spec != null && spec.isLoaded() ? (T) cached : defaultValue;
        }

        public List<String> getPath() {
            return path;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean ? raw : defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private IntValue(String path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, raw -> isIntegral(raw)
                    ? (Object) (int) Math.max(min, Math.min(max, ((Number) raw).longValue())) : defaultValue);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private LongValue(String path, long defaultValue, long min, long max, String comment) {
            super(path, defaultValue, comment, raw -> isIntegral(raw)
                    ? (Object) Math.max(min, Math.min(max, ((Number) raw).longValue())) : defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        // Any number is accepted because TOML reads a double written as "1" back as an integer.
        private DoubleValue(String path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n && !Double.isNaN(n.doubleValue())
                    ? (Object) Math.max(min, Math.min(max, n.doubleValue())) : defaultValue);
        }
    }

    /** Whole numbers only: a fractional value in an integer setting counts as wrongly typed. */
    private static boolean isIntegral(Object raw) {
        return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
    }
}
