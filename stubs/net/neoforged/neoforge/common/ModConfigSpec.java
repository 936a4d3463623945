// Stand-in for NeoForge's ModConfigSpec: typed options with defaults, comments and ranges, kept in a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void loadAndSave(Path file) {
        CommentedConfig read = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
        CommentedConfig written = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> v : values) {
            v.load(read.get(v.path));
            written.set(v.path, v.toFile());
            written.setComment(v.path, v.comment);
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new TomlWriter().write(written, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(), key, defaultValue, "", raw -> raw instanceof Boolean b ? b : null);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            return add(new EnumValue<>(), key, defaultValue, "Allowed Values: " + String.join(", ",
                    Arrays.stream(type.getEnumConstants()).map(Enum::name).toList()),
                    raw -> Arrays.stream(type.getEnumConstants()).filter(e -> e.name().equals(raw)).findFirst().orElse(null));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(), key, defaultValue, "Range: " + min + " ~ " + max,
                    raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(), key, defaultValue, "Range: " + min + " ~ " + max,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String key, T defaultValue, String range, Function<Object, T> parser) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            ConfigValue<T> v = value;
            v.path = full;
            v.comment = range.isEmpty() ? comment : comment + "\n" + range;
            v.defaultValue = defaultValue;
            v.value = defaultValue;
            v.parser = parser;
            comment = "";
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        private List<String> path;
        private String comment;
        private T defaultValue;
        private T value;
        private Function<Object, T> parser;

        /**
         * Before loadAndSave this returns the default, whereas NeoForge throws if the config is
         * not loaded yet.
         */
        public T get() {
            return value;
        }

        /**
         * This changes only the in-memory value; in NeoForge it writes to the loaded config, which
         * save() then stores.
         */
        public void set(T value) {
            this.value = value;
        }

        private void load(Object raw) {
            T parsed = raw == null ? null : parser.apply(raw);
            value = parsed == null ? defaultValue : parsed;
        }

        private Object toFile() {
            return value instanceof Enum<?> e ? e.name() : value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
    }
}
