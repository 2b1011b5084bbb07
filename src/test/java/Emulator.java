import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless device, as the README's start does, and reaches
 * the game's classes through the MIDlet's own class loader, which is not the test's.
 */
final class Emulator
{
    /**
     * Key codes handed straight to keyPressed and keyReleased; the star key uses its character
     * code.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int STAR = '*';

    /**
     * This stays null until the first launch, which is how startToTitle knows whether the MIDlet
     * still has to be started.
     */
    private static ClassLoader loader;

    private Emulator()
    {
    }

    /**
     * Starts the MIDlet once per JVM, passing the sound prompt (scene 97) with the right soft key,
     * and waits for the title menu (scene 1). Later calls only wait for the title.
     */
    static void startToTitle() throws Exception
    {
        // Every test class in a JVM shares this one running MIDlet, so each later class starts
        // from wherever play reaches the title.
        if (loader == null)
        {
            startToSoundPrompt();
            press(RIGHT_SOFT);
        }

        waitScene(1);
    }

    /**
     * From the title: the start menu (94), its second entry, the free-play modes (92).
     */
    static void toFreePlayMenu() throws Exception
    {
        press(FIRE);
        waitScene(94);
        // DOWN picks the second entry of the start menu before FIRE opens it.
        press(DOWN);
        press(FIRE);
        waitScene(92);
    }

    static void startToSoundPrompt() throws Exception
    {
        // The device size matches the 240 by 320 screen the game draws to and clips to.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "MaJiang"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes must come from this loader. Resolving them through the test's loader would
        // not reach the running game's static fields.
        loader = midlet.getClass().getClassLoader();
        waitScene(97);
    }

    static Class type(String name) throws Exception
    {
        return Class.forName(name, true, loader);
    }

    static Object get(String className, String field) throws Exception
    {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        // A static field is read with a null target; an instance field is read on the object
        // instance() picks.
        return f.get(Modifier.isStatic(f) ? null : instance(className));
    }

    static int getInt(String className, String field) throws Exception
    {
        return ((Number) get(className, field)).intValue();
    }

    static void set(String className, String field, Object value) throws Exception
    {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(Modifier.isStatic(f) ? null : instance(className), value);
    }

    static Object call(String className, String method, Class[] types, Object[] args) throws Exception
    {
        Method m = type(className).getDeclaredMethod(method, types);
        m.setAccessible(true);
        // Fully qualified here because the nested Modifier class below hides
        // java.lang.reflect.Modifier in this file.
        return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : instance(className), args);
    }

    /**
     * The MIDlet, the canvas for GameState, the table for GameCanvas, else a new object, as
     * PaymentLauncher makes its PayResultListener.
     */
    private static Object instance(String className) throws Exception
    {
        if ("MaJiang".equals(className))
        {
            return get("MaJiang", "instance");
        }

        if ("GameState".equals(className))
        {
            return get("MaJiang", "canvas");
        }

        // Any other class gets a fresh object from its no-argument constructor, so instance fields
        // set through it never reach the game's own objects.
        return "GameCanvas".equals(className) ? get("GameState", "table") : type(className).newInstance();
    }

    /**
     * A field of one of the game's objects, such as a GameBoard.
     */
    static Object field(Object target, String name) throws Exception
    {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void setField(Object target, String name, Object value) throws Exception
    {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Calls a method with no arguments on one of the game's objects.
     */
    static Object invoke(Object target, String name) throws Exception
    {
        Method m = target.getClass().getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(target, new Object[0]);
    }

    static int scene() throws Exception
    {
        return getInt("GameState", "scene");
    }

    /**
     * Holds the key for three 60 ms frames, as a person's press does, then releases it.
     */
    static void press(int keyCode) throws Exception
    {
        down(keyCode);
        Thread.sleep(180);
        up(keyCode);
        // The 120 ms after the release is two more frames, so the release is seen before the next
        // press.
        Thread.sleep(120);
    }

    static void down(int keyCode) throws Exception
    {
        // This calls the canvas's key handler directly, on the test's thread.
        call("GameState", "keyPressed", new Class[] {int.class}, new Object[] {Integer.valueOf(keyCode)});
    }

    static void up(int keyCode) throws Exception
    {
        call("GameState", "keyReleased", new Class[] {int.class}, new Object[] {Integer.valueOf(keyCode)});
    }

    static Displayable current()
    {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Waits for the payment form. Scene 86 starts a PaymentLauncher thread on every paint; this
     * lets them all show their forms, so none comes up after the answer.
     */
    static void waitForForm() throws Exception
    {
        long end = System.currentTimeMillis() + 5000;

        // This gives up after 5 s without failing; the caller's next check shows the problem.
        while (!"InfoForm".equals(current().getClass().getName()) && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }

        Thread.sleep(500);
    }

    /**
     * Waits for the canvas to be shown again, since keys reach only the Displayable shown.
     */
    static void waitForCanvas() throws Exception
    {
        long end = System.currentTimeMillis() + 5000;

        while (current() != get("MaJiang", "canvas") && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }

        // Checked once more after the loop, so a timeout fails here rather than in a later key
        // press that would go astray.
        if (current() != get("MaJiang", "canvas"))
        {
            throw new AssertionError("the canvas is not shown: " + current());
        }
    }

    static void waitScene(int scene) throws Exception
    {
        waitFor("GameState", "scene", scene);
    }

    static void waitFor(String className, String field, int value) throws Exception
    {
        // Each wait allows 20 s before it fails with the field's last value.
        long end = System.currentTimeMillis() + 20000;

        while (getInt(className, field) != value)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError(className + "." + field + " stayed " + getInt(className, field) + ", expected " + value);
            }

            Thread.sleep(20);
        }
    }

    /**
     * Named after java.lang.reflect.Modifier so that get and set read like the library call; it
     * hides that class everywhere in this file.
     */
    private static final class Modifier
    {
        static boolean isStatic(Field f)
        {
            return java.lang.reflect.Modifier.isStatic(f.getModifiers());
        }
    }
}
