package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.MainCanvas;
import unnamed.T9TextInput;

/** Writing in a conversation: emoticons (13), symbols (14), the '#' input modes (15) and templates (16). */
public class ComposeTest {

    static MainCanvas canvas;
    static Peer bob;
    static T9TextInput input;

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        bob = new Peer("bob@hotmail.com", "secret2");
        canvas = loginCarolWithBob();
        input = (T9TextInput) field(openChat(), "input");
    }

    @AfterClass
    public static void stop() throws Exception {
        bob.close();
        server.stop();
    }

    @Before
    public void emptyInput() {
        input.setTextAtEnd("");
    }

    @Test
    public void emoticonAndSymbolAreInserted() throws Exception {
        Emulator.pressAll(LEFT_SOFT, DOWN, FIRE);        // menu item 1: "ifadeEkle"
        assertSame(canvas.emoticonPicker, canvas.currentScreen);
        Emulator.pressAll(RIGHT, FIRE);                  // the second emoticon
        Emulator.press('*');
        assertSame(canvas.symbolPicker, canvas.currentScreen);
        Emulator.pressAll(RIGHT, RIGHT, RIGHT, FIRE);    // the fourth symbol
        assertEquals(":D?", input.text);
        Emulator.press('*');
        for (int i = 0; i < 11; i++) Emulator.press(LEFT);   // back past the first to '{'
        Emulator.press(FIRE);
        assertEquals(":D?{", input.text);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
    }

    @Test
    public void poundCyclesLowerUpperDigitsAndNativeBox() throws Exception {
        type("hi");
        Emulator.press('#');
        type("yo");
        Emulator.press('#');
        Emulator.pressAll('4', '2');
        Emulator.press('#');
        Emulator.press('5');                             // T9: the device's own text box
        Emulator.waitFor("the text box", () -> Emulator.current() instanceof javax.microedition.lcdui.TextBox, 5000);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) Emulator.current();
        assertEquals("hiYO42", box.getString());
        box.insert(" t9", box.size());
        nativeCommand(Command.OK);
        Emulator.waitFor("the canvas", () -> Emulator.current() == canvas, 5000);
        Emulator.press(RIGHT_SOFT);                      // deletes the last letter
        Emulator.press('#');
        type("x");
        assertEquals("hiYO42 tx", input.text);
        Emulator.pressAll('#', '#', '#', '5');           // the text box again, where the text is cut short
        Emulator.waitFor("the text box", () -> Emulator.current() instanceof javax.microedition.lcdui.TextBox, 5000);
        box = (javax.microedition.lcdui.TextBox) Emulator.current();
        box.delete(2, box.size() - 2);
        nativeCommand(Command.OK);
        Emulator.waitFor("the canvas", () -> Emulator.current() == canvas, 5000);
        Emulator.press('#');
        type("y");                                       // goes on at the end
        assertEquals("hiy", input.text);
    }

    @Test
    public void templatesAreAddedEditedUsedAndDeleted() throws Exception {
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, FIRE);  // menu item 2: "sablonKullan"
        assertSame(canvas.templateScreen, canvas.currentScreen);
        Emulator.pressAll(LEFT_SOFT, DOWN, FIRE);        // on the group "General": "grupEkle"
        type("work");
        Emulator.press(FIRE);
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, FIRE);  // on "work": "grupDuzenle"
        type("s");
        Emulator.press(FIRE);
        Emulator.pressAll(LEFT_SOFT, FIRE);              // "sablonEkle"
        type("on my way");
        Emulator.press(FIRE);
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);   // on the template: "sablonDuzenle"
        type(" now");
        Emulator.press(FIRE);
        assertTrue(stored().containsAll(Arrays.asList("g#works", "1#on my way now")));

        Emulator.pressAll(DOWN, FIRE);                   // use it
        assertEquals("on my way now", input.text);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);

        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, FIRE);
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE);   // "sablonSil"
        Emulator.pressAll(LEFT, DOWN);                   // close "General", down to "works"
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);         // "grupSil"
        List<String> left = stored();
        assertEquals(5, left.size());
        assertEquals("g#General", left.get(0));
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);         // "grupSil" on the last group
        assertTrue(stored().isEmpty());
        Emulator.pressAll(RIGHT_SOFT, LEFT_SOFT, DOWN, DOWN, FIRE);   // out and in again: no group
        Emulator.pressAll(LEFT_SOFT, FIRE);              // "grupEkle", first with nothing selected
        type("new");
        Emulator.press(FIRE);
        assertEquals(Arrays.asList("g#new"), stored());
        Emulator.press(RIGHT_SOFT);                      // back to the conversation
    }

    /** The records of "templatesFile", which the screen reads back after every change. */
    static List<String> stored() throws Exception {
        DataInputStream in = galmeVia_2.recordStore.readStream("templatesFile");
        List<String> l = new ArrayList<String>();
        for (int n = in.readInt(); n > 0; n--) l.add(in.readUTF());
        return l;
    }
}
