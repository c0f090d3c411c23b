/*
 * Keeps the running MIDlet and its canvas in static fields so other code can end the game or show
 * a message; launch must run first, because showBanner hands midlet to Display.getDisplay.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

final class Launcher {
    static MIDlet midlet;
    static GameCanvas canvas;

    static void launch(MIDlet m, GameCanvas c, int width, int height) {
        midlet = m;
        canvas = c;
        c.setFullScreenMode(true);
    }

    static void exitGame() {
        GameCanvas.running = false;
        GloftRF12.instance.destroyApp(true);
    }

    // the message is shown over the game; nothing is opened outside the MIDlet
    static void showBanner(String text, int type) {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // Passing canvas as the next screen returns the display to the game once the user
        // dismisses the alert, which never times out.
        Display.getDisplay(midlet).setCurrent(alert, canvas);
    }
}
