package com.sylerex.workspace;

/**
 * Runs a drag from its source to its drop targets. Only named in signatures.
 */
public class DragController {
}
