/*
 * Defines named negative key codes as constants on an abstract CanvasPlus subclass, so the class
 * can only be used by extending it.
 */
package app.keys;

import com.alcatelonetouchx.CanvasPlus;

public abstract class KeyCodes extends CanvasPlus{
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keyFire = -5;
    public static final int keySoftLeft = -6;
    public static final int keySoftRight = -7;
    
    /**
     * Codes -8 and -9 have no constant here.
     */
    public static final int keyCall = -10;
    public static final int keyBack = -11;
}
