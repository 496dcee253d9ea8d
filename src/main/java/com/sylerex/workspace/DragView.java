package com.sylerex.workspace;

/**
 * The view of an item being dragged, handed to each drop target. Only named in signatures.
 */
public class DragView {
}
