/*
 * Converts an AtomicInteger to and from a plain JSON number, and reports a number that does not
 * fit an int as a Gson syntax error.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public final class AtomicIntegerTypeAdapter extends TypeAdapter<AtomicInteger> {
    @Override
    public AtomicInteger read(final JsonReader reader) throws IOException {
        return readAtomicInteger(reader);
    }

    @Override
    public void write(final JsonWriter writer, final AtomicInteger value) throws IOException {
        writer.value(value.get());
    }

    private static AtomicInteger readAtomicInteger(final JsonReader reader) throws IOException {
        try {
            // nextInt throws NumberFormatException for values that are not exact ints, such as 1.5
            // or 3000000000; the catch rewraps it so callers get a JsonSyntaxException.
            return new AtomicInteger(reader.nextInt());
        } catch (final NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
