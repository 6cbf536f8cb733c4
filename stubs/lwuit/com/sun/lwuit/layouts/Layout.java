/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): the base of the
 * layouts a container can take. A container without one flows its children in rows, wrapping at
 * its width; the container does the arranging.
 */
package com.sun.lwuit.layouts;

public abstract class Layout {
}
