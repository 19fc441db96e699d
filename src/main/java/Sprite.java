import javax.microedition.lcdui.Graphics;

/**
 * Класс для описание спрайтов-объектов игры.
 */


public class Sprite {

	    int col               = 0; // текущий стобец,в котором находится объект
	    int row               = 0; // текущая строка,в которой находится объект
	    int width             = 0; // текущее число клеток,занимаемое объектом

	    int kind              = 0; // вид (тип) объекта
	    int points            = 0; // очки объекта, берутся из pointTable по типу

	    int duration          = 0; // длительность объекта, берётся из durationTable по типу
	    byte state            = 0; // состояние сприта

	    /**
	     * Both tables are indexed by kind and must keep the same length; kind 3, for example,
	     * lasts 200 and scores 30.
	     */
	    static final int[] durationTable = 
	    	new int[]{50, 80, 150, 200, 300};

	    static final int[] pointTable    = 
	    	new int[]{10,  20,  40,  30,  60};
	    
    /**
     * Конструктор для создания объектов.
     * @param col - столбец, где будет находится объект
     * @param row - строка, где будет находится объект
     * @param width - количество занимаемых столбцов
     * @param kind - тип объекта 
     */

	    public Sprite(int col, int row, int width, int kind) {
	        this.state = 0;
	        this.col = col;
	        this.row = row;
	        this.width = width;
	        this.kind = kind;
	        // kind must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException here,
	        // before points are set.
	        this.duration = durationTable[kind];
	        this.points = pointTable[kind];
	    }

	     public void update() {
	    	 duration--;
	    	 if (duration <= 0) {
	    		 state = 1;
	    	 }
	    }

	    public void paint(Graphics gc) {
	    	if (state == 0) {
	    		gc.setColor(0xFFFF00);
	    		gc.fillRect(col * 16 + 4, row * 16 + 4, width * 16 - 8, 8);
	    	}
	    }
}
