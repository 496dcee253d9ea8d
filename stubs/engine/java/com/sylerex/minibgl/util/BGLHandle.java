package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglHandle;

/**
 * Stand-in for the MiniBGL engine: the base of its wrapper classes, an engine handle.
 */
public class BGLHandle extends BglHandle {
}
