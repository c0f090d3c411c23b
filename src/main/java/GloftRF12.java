/*
 * MIDlet entry point that creates the game canvas on the first start, sets it up at 240 by 320,
 * shows it and runs it on its own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

 public class GloftRF12 extends MIDlet
 {
     private static long launchStamp = 1161981756646125696L;
     static   GloftRF12 instance;
     private static   GameCanvas gameCanvas;

     public   GloftRF12()
     {
       instance = this;
       launchStamp += 1L;
     }

     public   void startApp()
     {
       // The null check keeps a resume after a pause from building a second canvas and thread.
       if (gameCanvas == null)
       {
         gameCanvas = new GameCanvas();
         Launcher.launch(this, gameCanvas, 240, 320);
         GameCanvas.loadBaseUrl();
         Display.getDisplay(this).setCurrent(gameCanvas);
         new Thread(gameCanvas).start();
       }
     }

     public   void pauseApp()
     {
     }

     public   void destroyApp(boolean unconditional)
     {
       // Clears the display before notifying the platform, then drops the canvas reference.
       Display.getDisplay(this).setCurrent(null);
       notifyDestroyed();
       gameCanvas = null;
     }
 }
