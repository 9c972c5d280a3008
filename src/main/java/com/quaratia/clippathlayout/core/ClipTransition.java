package com.quaratia.clippathlayout.core;

/**
 * A step of a clip-path layout's transition: the calculators that shape the clip during it extend
 * this type.
 */
public interface ClipTransition {
}
