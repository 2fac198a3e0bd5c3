package com.calroto.sdk.exceptions;

/**
 * Stand-in for the messaging SDK's error, because the messaging service can't be had here.
 */
public class LayerException extends Exception {
}
