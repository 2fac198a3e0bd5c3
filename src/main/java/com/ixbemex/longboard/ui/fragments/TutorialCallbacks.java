/*
 * Holds the interface that the tutorial fragment's host implements to hear Next taps.
 */
package com.ixbemex.longboard.ui.fragments;

/**
 * Callbacks of the tutorial pages to their host.
 */
public class TutorialCallbacks {

    public interface TutorialListener {
        void onTutorialNext();
    }
}
