package android.support.v7;

import android.view.animation.Interpolator;

/**
 * Implementation of interpolation by looking up values in a table.
 *
 */
abstract class LookupTableInterpolator implements Interpolator {

    private final float[] mValues;
    private final float mStepSize;

    /**
     * The table needs at least two entries, because the step size is 1 / (length - 1); for
     * example, five entries give a step of 0.25.
     */
    public LookupTableInterpolator(float[] values) {
        mValues = values;
        mStepSize = 1.0f / (mValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs outside 0..1 are clamped to exactly 0 or 1 without reading the table.
        if (input >= 1.0f) {
            return 1.0f;
        }

        if (input <= 0f) {
            return 0f;
        }

        // Calculate index - We use min with length - 2 to avoid IndexOutOfBoundsException when
        // we lerp (linearly interpolate) in the return statement
        int position = Math.min((int) (input * (mValues.length - 1)), mValues.length - 2);

        // Calculate values to account for small offsets as the lookup table has discrete values
        float quantized = position * mStepSize;
        float diff = input - quantized;
        float weight = diff / mStepSize;

        // Linearly interpolate between the table values
        return mValues[position] + weight * (mValues[position + 1] - mValues[position]);
    }
}
