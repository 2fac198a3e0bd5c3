package android.support.v7;

import android.view.accessibility.AccessibilityRecord;

/**
 * Sets scroll limits on an {@link AccessibilityRecord} passed as a plain object.
 */
class AccessibilityRecordHelper {
    /**
     * The record arrives as Object, so any argument other than an AccessibilityRecord throws
     * ClassCastException here.
     */
    public static void setMaxScrollX2(Object record, int mMaxScrollX) {

        AccessibilityRecord rec = (AccessibilityRecord) record;

        rec.setMaxScrollX(mMaxScrollX);

    }

    public static void setMaxScrollY2(Object record, int mMaxScrollY) {

        AccessibilityRecord rec = (AccessibilityRecord) record;

        rec.setMaxScrollY(mMaxScrollY);

    }
}
