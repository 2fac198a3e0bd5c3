/*
 * Robolectric tests that pin the behaviour of small support helpers for logging, error output,
 * drawable tinting, accessibility records, number formatting and interpolation. Each test builds
 * its own inputs and checks one helper's observable result. The test that captures System.err
 * restores it in a finally block, so later tests print normally.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.accessibility.AccessibilityEvent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportHelpersTest {

    @Test
    public void loggerFactoryHandsOutTheNopLoggerOfItsNamedFactory() {
        LoggerFactory factory = LoggerFactory.getInstance();
        // The factory's class name is fixed, and for any name its factory hands out the one shared
        // no-op logger, whose name is "NOP".
        assertEquals("android.support.v7.arc", factory.getLoggerFactoryClassName());
        Logger logger = factory.getLoggerFactory().getLogger("any");
        assertSame(NopLogger.INSTANCE, logger);
        assertEquals("NOP", logger.getName());
    }

    @Test
    public void recordingFactoryKeepsEveryNameInOrder() {
        RecordingLoggerFactory factory = new RecordingLoggerFactory();
        factory.getLogger("a");
        factory.getLogger("b");
        factory.getLogger("a");
        // Names are recorded in call order with duplicates kept, so the list grows by one entry
        // per call.
        assertEquals(Arrays.asList("a", "b", "a"), factory.getMessages());
    }

    /**
     * Concrete subclass, so that the abstract named logger can be instantiated.
     */
    static class NamedLogger extends AbstractNamedLogger {
    }

    @Test
    public void namedLoggerKeepsItsNameWhenSerialized() throws Exception {
        AbstractNamedLogger logger = new NamedLogger();
        // The name is set directly on the field and must survive an ObjectOutputStream round trip;
        // the copy is read back through the Logger interface.
        logger.name = "tracks";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(logger);
        Object copy = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("tracks", ((Logger) copy).getName());
    }

    @Test
    public void errorReporterPrefixesOnlyPlainReports() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so every report has reached the buffer before the buffer is read.
        System.setErr(new PrintStream(out, true));
        try {
            ErrorReporter.report("one");
            ErrorReporter.reportException("two", new RuntimeException("boom"));
        } finally {
            // Restored in finally, so a failing report cannot leave later tests writing into the
            // buffer.
            System.setErr(err);
        }
        String text = out.toString();
        // Only the plain report gets the "SLF4J: " prefix. The exception report prints its
        // message, a header line and then the stack trace, which carries "boom".
        assertTrue(text.startsWith("SLF4J: one\ntwo\nReported exception:\n"));
        assertTrue(text.contains("boom"));
    }

    /**
     * Records the argument of the last tint call, so the test can see what the helper forwarded.
     */
    static class TintRecorder extends ColorDrawable implements TintAwareDrawable {
        Object last;
        @Override public void setTint(int tint) { last = tint; }
        @Override public void setTintList(ColorStateList tint) { last = tint; }
        @Override public void setTintMode(PorterDuff.Mode tintMode) { last = tintMode; }
    }

    @Test
    public void tintHelperForwardsToTintAwareDrawablesAndWrapsOnce() {
        TintRecorder drawable = new TintRecorder();
        TintDrawableHelper.setTint(drawable, 7);
        assertEquals(7, drawable.last);
        TintDrawableHelper.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        assertEquals(PorterDuff.Mode.SRC_IN, drawable.last);
        // A drawable that is not tint-aware must be accepted without an error.
        TintDrawableHelper.setTint(new ColorDrawable(), 7);

        Drawable wrapped = TintDrawableHelper.wrap(drawable);
        assertNotSame(drawable, wrapped);
        // Wrapping an already wrapped drawable returns the same object, so a drawable is wrapped
        // only once.
        assertSame(wrapped, TintDrawableHelper.wrap(wrapped));
        TintDrawableHelper.setTint(wrapped, 9);
        // A tint set on the wrapper reaches the inner drawable as a ColorStateList whose default
        // colour is 9.
        assertEquals(9, ((ColorStateList) drawable.last).getDefaultColor());
    }

    @Test
    public void accessibilityHelperSetsScrollLimits() {
        AccessibilityEvent event = AccessibilityEvent.obtain();
        AccessibilityRecordHelper.setMaxScrollX(event, 40);
        AccessibilityRecordHelper.setMaxScrollY(event, 90);
        assertEquals(40, event.getMaxScrollX());
        assertEquals(90, event.getMaxScrollY());
    }

    @Test(expected = ClassCastException.class)
    public void accessibilityHelperRejectsOtherObjects() {
        // The helper casts its argument, so an object that is not a record fails with
        // ClassCastException.
        AccessibilityRecordHelper.setMaxScrollX("not a record", 1);
    }

    @Test
    public void aCountOfTwelveThousandShowsAsTwelveK() {
        // 12345 shows as "12K"; the hundreds are not shown.
        assertEquals("12K", TrackUtils.formatCount(12345));
    }

    @Test
    public void lookupTableInterpolatesBetweenEntriesAndClamps() {
        // Four table values spread evenly over inputs 0 to 1 place the entries at 0, 1/3, 2/3 and
        // 1.
        LookupTableInterpolator interpolator = new LookupTableInterpolator(new float[] {0f, 0.5f, 0.6f, 1f}) { };
        // Inputs outside 0 to 1 are clamped to the first and last values.
        assertEquals(0f, interpolator.getInterpolation(-1f), 0f);
        assertEquals(1f, interpolator.getInterpolation(2f), 0f);
        // 1/6 is halfway between the entries at 0 and 1/3, so the result is halfway between 0 and
        // 0.5, which is 0.25. Likewise 5/6 is halfway between 0.6 and 1, giving 0.8.
        assertEquals(0.25f, interpolator.getInterpolation(1f / 6), 1e-5f);
        assertEquals(0.8f, interpolator.getInterpolation(5f / 6), 1e-5f);
    }
}
