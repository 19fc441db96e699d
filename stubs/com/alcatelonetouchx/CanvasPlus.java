/*
 * Stand-in for the Alcatel handset's own canvas class, which no registry serves. On the phone the
 * handset supplies it; here it is a plain abstract Canvas and nothing more, so that the game builds
 * and runs in MicroEmulator.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {
}
