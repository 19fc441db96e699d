/*
 * Sleeps the calling thread for a scaled delay; the constructor keeps nothing from its Display.
 */
package app.keys;

import javax.microedition.lcdui.Display;

public class DisplayHelper {
	public DisplayHelper(Display display){
	}	
	public static void pause(int count, long ticks){
		try {
			// count is widened to long before multiplying, so 3 and 100 sleep 300 ms; an interrupt
			// ends it early, silently.
			Thread.sleep(count * ticks);
		} catch (InterruptedException e) {
		}
	}
}
