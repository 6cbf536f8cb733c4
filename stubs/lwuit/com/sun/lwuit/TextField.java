/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): a one-line text
 * area. The app names it only for its constants.
 */
package com.sun.lwuit;

public class TextField extends TextArea {
}
