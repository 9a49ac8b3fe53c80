/*
 * Converts an AtomicBoolean to and from a plain JSON true or false, so the flag is stored as its
 * value rather than as an object.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicBooleanTypeAdapter extends TypeAdapter<AtomicBoolean> {
    @Override
    public AtomicBoolean read(final JsonReader reader) throws IOException {
        return new AtomicBoolean(reader.nextBoolean());
    }

    @Override
    public void write(final JsonWriter writer, final AtomicBoolean value) throws IOException {
        // The value must not be null, since get() is called on it directly.
        writer.value(value.get());
    }
}
