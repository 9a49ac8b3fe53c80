/*
 * Reads and writes boxed numbers as JSON integers held in a short, reading a JSON null as null.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ShortTypeAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(final JsonReader reader) throws IOException {
        return readShort(reader);
    }

    @Override
    public void write(final JsonWriter writer, final Number value) throws IOException {
        // Writes the Number unchanged, without narrowing it to a short.
        writer.value(value);
    }

    private static Number readShort(final JsonReader reader) throws IOException {
        Short result;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            result = null;
        } else {
            try {
                // The int is narrowed by a cast, so values outside the short range wrap: 40000
                // becomes -25536. Values beyond the int range make nextInt throw, which is
                // rewrapped as JsonSyntaxException.
                result = (short)reader.nextInt();
            } catch (final NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
        return result;
    }
}
