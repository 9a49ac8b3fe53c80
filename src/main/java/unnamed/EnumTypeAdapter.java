/*
 * Maps the constants of one enum type to JSON strings and back, using a constant's SerializedName
 * value when it has one and its Java name otherwise. The constructor fills two lookup tables once,
 * and read and write only look values up in them. A string with no entry reads as null instead of
 * failing.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    /**
     * Several strings can lead to one constant: the written name plus any alternate names.
     */
    private final Map<String, T> nameToValue = new HashMap<>();
    /**
     * Holds one name per constant, and write emits exactly that name.
     */
    private final Map<T, String> valueToName = new HashMap<>();

    @Override
    public T read(final JsonReader reader) throws IOException {
        T value;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            value = null;
        } else {
            final String key = reader.nextString();
            // A string with no entry yields null, such as the Java name of a constant that has a
            // SerializedName.
            value = nameToValue.get(key);
        }
        return value;
    }

    @Override
    public void write(final JsonWriter writer, final T value) throws IOException {
        final String str = value == null ? null : valueToName.get(value);
        writer.value(str);
    }

    public EnumTypeAdapter(final Class<T> classOfT) {
        try {
            for (final T constant : classOfT.getEnumConstants()) {
                String name = constant.name();
                // Enum constants are public fields of their class, so getField finds each one by
                // its name to read the annotation.
                final SerializedName annotation = classOfT.getField(name).getAnnotation(SerializedName.class);
                if (annotation != null) {
                    name = annotation.value();
                    // With value "foo" and alternate "f" on FOO, both "foo" and "f" read as FOO
                    // and write emits "foo"; if two constants share a key, the later constant
                    // wins.
                    for (final String alternate : annotation.alternate()) {
                        nameToValue.put(alternate, constant);
                    }
                }
                nameToValue.put(name, constant);
                valueToName.put(constant, name);
            }
        } catch (NoSuchFieldException e) {
            throw new AssertionError("Missing field in " + classOfT.getName(), e);
        }
    }
}
