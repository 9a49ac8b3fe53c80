/*
 * Tests Gson type adapters for AtomicInteger, AtomicBoolean, Integer, Short and enums, registered
 * on one builder, both reading and writing JSON. They also test that ViewAnimationListener puts a
 * view on a hardware layer only while a fade runs and clears it at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

	/**
	 * FAST is read from "fast" or its alternate "quick" and always written as "fast". SLOW has no
	 * annotation.
	 */
	enum Mode {
		@SerializedName(value = "fast", alternate = {"quick"})
		FAST,
		SLOW
	}

	static class Holder {
		AtomicInteger count;
		AtomicBoolean done;
		Integer number;
		Short small;
		Mode mode;
	}

	@Test
	public void gsonTypeAdaptersReadAndWriteJson() {
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(AtomicInteger.class, new AtomicIntegerTypeAdapter())
				.registerTypeAdapter(AtomicBoolean.class, new AtomicBooleanTypeAdapter())
				.registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
				.registerTypeAdapter(Short.class, new ShortTypeAdapter())
				.registerTypeAdapter(Mode.class, new EnumTypeAdapter<>(Mode.class))
				.create();
		Holder holder = gson.fromJson("{\"count\":3,\"done\":true,\"number\":7,\"small\":2,\"mode\":\"quick\"}", Holder.class);
		assertEquals(3, holder.count.get());
		assertTrue(holder.done.get());
		assertEquals(Integer.valueOf(7), holder.number);
		assertEquals(Short.valueOf((short) 2), holder.small);
		assertEquals(Mode.FAST, holder.mode);
		assertEquals("{\"count\":3,\"done\":true,\"number\":7,\"small\":2,\"mode\":\"fast\"}", gson.toJson(holder));
		// A name that matches no constant reads as null rather than failing, and a null number is
		// accepted.
		assertNull(gson.fromJson("{\"number\":null,\"mode\":\"none\"}", Holder.class).mode);
		try {
			// A word where a number belongs must fail as a JsonSyntaxException caused by a
			// NumberFormatException.
			gson.fromJson("{\"count\":\"many\"}", Holder.class);
			throw new AssertionError("a word is no number");
		} catch (JsonSyntaxException expected) {
			assertTrue(expected.getCause() instanceof NumberFormatException);
		}
	}

	@Test
	public void aFadingViewRunsOnAHardwareLayerUntilItEnds() {
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		View view = new View(screen);
		screen.setContentView(view);
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		ViewAnimationListener listener = new ViewAnimationListener(view, fade);
		listener.onAnimationStart(fade);
		// The main looper is run after each call, so any posted layer change has happened before
		// the layer is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
		listener.onAnimationEnd(fade);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());

		// A moving animation leaves the layer at none, so only alpha animations get a hardware
		// layer.
		TranslateAnimation move = new TranslateAnimation(0, 10, 0, 0);
		new ViewAnimationListener(view, move).onAnimationStart(move);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("only fades get a layer", View.LAYER_TYPE_NONE, view.getLayerType());
	}
}
