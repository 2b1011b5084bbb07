/*
 * The constructor publishes the MIDlet as instance, and startApp creates the GameState canvas and
 * the Display only once before showing the canvas, so resuming after pauseApp reuses both.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MaJiang extends MIDlet
{
    public static MaJiang instance = null;
    static GameState canvas;
    private static Display display;

    public MaJiang()
    {
        instance = this;
    }

    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new GameState(this);
        }

        if (display == null)
        {
            display = Display.getDisplay(this);
        }

        display.setCurrent(canvas);
    }

    protected void pauseApp()
    {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
