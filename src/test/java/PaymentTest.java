/*
 * Checks the payment gate in front of free-play mode 1. Choosing that mode shows scene 86 and then
 * InfoForm. Either of the form's first two commands counts as unpaid: play returns to the title,
 * and no paid flag is saved. Only a direct call of PayResultListener.onPayResult(true) saves the
 * flag in slot 1 and returns to the mode menu, where mode 1 then starts with no form. The tests
 * run in name order, so b sees what a left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The payment gate in front of free-play mode 1: the stand-in form only ever answers unpaid; a
 * paid answer comes from the test's own call alone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest
{
    private static boolean paidFlagSaved() throws Exception
    {
        return ((Boolean) Emulator.call("GameState", "readSlot", new Class[] {String.class, int.class},
                new Object[] {Emulator.get("GameState", "saveName"), Integer.valueOf(1)})).booleanValue();
    }

    /**
     * Title -> start menu -> free play -> mode 1, confirmed.
     */
    private static void askForMode1() throws Exception
    {
        Emulator.startToTitle();
        Emulator.toFreePlayMenu();
        // RIGHT moves the mode menu from mode 0 to mode 1.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
    }

    private static Displayable toForm() throws Exception
    {
        askForMode1();
        Emulator.waitScene(86);
        Emulator.waitForForm();
        return Emulator.current();
    }

    @Test
    public void a_unpaidReturnsToTheTitleSavesNothingAndStillAsks() throws Exception
    {
        // i picks the form's first command, then its second; each must answer unpaid.
        for (int i = 0; i < 2; ++i)
        {
            Displayable form = toForm();
            assertEquals("InfoForm", form.getClass().getName());
            // getCommands is not public, so it is reached by reflection, and the command is fired
            // as the device would.
            Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
            commands.setAccessible(true);
            Command first = (Command) ((Vector) commands.invoke(form, new Object[0])).elementAt(i);
            MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(first, form);
            Emulator.waitScene(1);
            Emulator.waitForCanvas();
            assertFalse(paidFlagSaved());
            Emulator.press(Emulator.LEFT_SOFT);
            assertFalse(((Boolean) Emulator.get("GameState", "paused")).booleanValue());
        }
    }

    @Test
    public void b_paidReturnsWhereAskedAndTheGateOpens() throws Exception
    {
        toForm();
        Emulator.call("PayResultListener", "onPayResult", new Class[] {boolean.class}, new Object[] {Boolean.TRUE});
        Emulator.waitScene(92);
        Emulator.waitForCanvas();
        assertTrue(paidFlagSaved());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        // Scene 93 with no scene 86 before it shows that the gate stays open once paid.
        Emulator.waitScene(93);
    }
}
