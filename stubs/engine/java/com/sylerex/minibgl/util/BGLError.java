package com.sylerex.minibgl.util;

/**
 * Stand-in for the MiniBGL engine: the error its wrappers throw.
 */
public class BGLError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BGLError(String message) {
        super(message);
    }

    public BGLError(String message, Throwable cause) {
        super(message, cause);
    }
}
