/*
 * Drives the dialogue and help screens by key presses and reads the painted pixels to check what
 * shows. line paints a whole frame and copies out a strip 12 pixels high, and has looks in a strip
 * for any green or for a green tint. The tests compare strips at y 2 to tell speakers apart and to
 * find the help text.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryTest {

  // the pixels of a screen line, 12 pixels high from y
  static int[] line(GameScreen screen, int y) {
    Image image = Image.createImage(176, 220);
    screen.paint(image.getGraphics());
    int[] rgb = new int[176 * 12];
    image.getRGB(rgb, 0, 176, 0, y, 176, 12);
    return rgb;
  }

  // whether any pixel is lit, or with green at least 64 above red where tinted
  static boolean has(int[] pixels, boolean tinted) {
    for (int i = 0; i < pixels.length; i++) {
      int red = (pixels[i] >> 16) & 0xFF;
      int green = (pixels[i] >> 8) & 0xFF;
      if (tinted ? green - red >= 64 : green > 0) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void theFirstConversationShowsItsRowsWithTheirSpeakersAndEndsAtTheFirstStar() throws Exception {
    GameScreen screen = Emulator.start();
    Game.load();
    // These are the rows that conversation 0 stops on, and the numbers left out are rows it passes
    // over.
    int[] rows = {0, 1, 3, 4, 6, 7, 8, 9, 10, 12, 13, 14};
    int[] firstSpeaker = line(screen, 2);
    for (int i = 0; i < rows.length; i++) {
      assertEquals(rows[i], Game.dialogueRow);
      boolean sameSpeaker = TextData.dialogueFlags[rows[i]] == TextData.dialogueFlags[0];
      // The name strip matches the first row's exactly when the row has the same dialogueFlags
      // value as row 0.
      assertEquals(sameSpeaker, Arrays.equals(firstSpeaker, line(screen, 2)));
      // Alternating keyFire and KEY_NUM5 checks that both keys advance the dialogue.
      screen.keyPressed(i % 2 == 0 ? GameScreen.keyFire : GameScreen.KEY_NUM5);
    }
    assertEquals(-1, Game.dialogueRow);
    assertEquals(1, Game.conversations);
  }

  @Test
  public void laterConversationsStartAfterTheirStarAndPassOverMarks() throws Exception {
    Emulator.newGame();
    Game.dialogueRow = -1;
    Game.conversations = 3;
    Game.startConversation();
    // With 3 conversations done the next one starts at row 23, and with 9 done it starts at row
    // 51.
    assertEquals(23, Game.dialogueRow);
    Game.dialogueRow = -1;
    Game.conversations = 9;
    Game.startConversation();
    assertEquals(51, Game.dialogueRow);
    while (Game.dialogueRow >= 0) {
      // No row shown may be a "#" mark, so nextDialogueRow has to step past them.
      assertFalse(TextData.dialogueLines[Game.dialogueRow][0].equals("#"));
      Game.nextDialogueRow();
    }
    // Once conversation 9 has ended, starting another opens no row, and conversations stands at
    // 10.
    Game.startConversation();
    assertEquals(-1, Game.dialogueRow);
    assertEquals(10, Game.conversations);
  }

  @Test
  public void helpOpensScrollsAndCloses() throws Exception {
    GameScreen screen = Emulator.start();
    Game.dialogueRow = -1;
    screen.keyPressed(GameScreen.keySoftLeft);
    assertTrue(has(line(screen, 2), false));
    // The help text is lit but has no green tint on its first line.
    assertFalse(has(line(screen, 2), true));
    screen.keyPressed(GameScreen.keyUp);
    assertEquals(0, screen.helpTop);
    for (int i = 0; i < TextData.aboutInfo.length; i++) {
      screen.keyPressed(GameScreen.keyDown);
    }
    // the first hint is spoken by a character, the second by the system
    int lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
    assertFalse(has(line(screen, 2), true));
    assertTrue(has(line(screen, 2 + lineHeight), true));
    for (int i = 0; i < 200; i++) {
      screen.keyPressed(GameScreen.keyDown);
    }
    // Scrolling stops at helpLength() - 1, however many presses follow.
    assertEquals(GameScreen.helpLength() - 1, screen.helpTop);
    screen.keyPressed(GameScreen.keyFire);
    assertEquals(-1, screen.helpTop);
    assertEquals(-1, Game.dialogueRow);
  }
}
