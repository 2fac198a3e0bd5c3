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
    public static void setMaxScrollX(Object record, int maxScrollX) {

        AccessibilityRecord rec = (AccessibilityRecord) record;

        rec.setMaxScrollX(maxScrollX);

    }

    public static void setMaxScrollY(Object record, int maxScrollY) {

        AccessibilityRecord rec = (AccessibilityRecord) record;

        rec.setMaxScrollY(maxScrollY);

    }
}
