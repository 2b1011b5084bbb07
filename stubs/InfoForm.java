import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator billing SDK's payment form (not rebuilt). It shows the order it is
 * given; either of its commands returns the display to the Displayable it was given and answers
 * unpaid. Nothing in it can answer paid.
 */
public class InfoForm extends Form implements CommandListener
{
    private final MIDlet midlet;
    private final Displayable returnTo;
    private PayCallback callback;

    public InfoForm(MIDlet midlet, Displayable returnTo, String serviceId, String channelId, String feeCode,
            String orderId, int price, String gameName, String itemName, String hotline)
    {
        super(gameName);
        this.midlet = midlet;
        this.returnTo = returnTo;
        append(itemName + "\n");
        append("\u8ba1\u8d39\u4ee3\u7801 " + serviceId + "-" + channelId + "-" + feeCode + "-" + orderId + "\n");
        append("\u4ef7\u683c " + price + " \u5143\n");
        append("\u5ba2\u670d " + hotline + "\n");
        addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
        addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
        setCommandListener(this);
    }

    public void setPayCallback(PayCallback callback)
    {
        this.callback = callback;
    }

    public void commandAction(Command c, Displayable d)
    {
        Display.getDisplay(midlet).setCurrent(returnTo);

        if (callback != null)
        {
            callback.onPayResult(false);
        }
    }
}
