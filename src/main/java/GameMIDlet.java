import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	
    /** Вид игры для текущего MIDlet'а. */
    private GameScreen screen = null;
    /** Объект для работы с отображением текущего MIDlet'а. */
    public Display display = null;

    /**
     * Констркутор текущего MIDlet'а.
     */
    public GameMIDlet() {
            display = Display.getDisplay(this);
    }
    /**
     * Инициализация текущего MIDlet'а.
     * Метод вызывается при первом запуске игры или когда она была поставлена на паузу.
     */
    protected void startApp() {
        // startApp also runs when resuming from a pause, so an existing screen is reused and the
        // game state survives.
        if (null == screen) {
            screen = new GameScreen(this);
        }
        display.setCurrent(screen);
    }

    /**
     * Пауза текущего MIDlet'а.
     * Метод вызывается, когда игра должна перейти на паузу.
     */
    protected void pauseApp() {
        if (screen != null) {
            // Forward the pause to the screen as if it had been hidden.
            screen.hideNotify();
        }
    }

    /**
     * Уничтожение текущего MIDlet'а.
     * Метод вызвается при выходе из игры.
     * @param unconditional - указание на то, что Midlet должен быть уничтожен очень быстро
     */
    protected void destroyApp(boolean unconditional) {

    }
    /**
     * Выход из игры.
     */
    public void quit(){
    	screen = null;
    	destroyApp(false);
    	// The platform does not call destroyApp after notifyDestroyed, so quit calls it first.
    	notifyDestroyed();
    }

}
