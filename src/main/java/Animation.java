/*
 * Tracks playback of one action of a Skeleton. setAnimation or setAction picks the action and
 * rewinds it. draw renders the action and advances the shared frameState, and isLastFrame asks
 * whether the final tick has been reached.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation
{
    private Skeleton skeleton;
    short actionId = 0;
    /**
     * Slot 0 is the frame within the action and slot 1 is the number of ticks spent on it;
     * Skeleton.draw updates both.
     */
    short[] frameState = new short[2];

    public final void setAnimation(Skeleton data, int actionID)
    {

        if (data == null)
        {
            return;
        }

        if (data == null)
        {
            System.out.println(">>ERROR\uFF1A setAnimation\u4E0D\u5408\u6CD5\u53C2\u6570\uFF01");
        }
        else
        {
            this.skeleton = data;

            resetFrame();
        }

        setAction(actionID);
    }

    public final void setAction(int actionID)
    {
        if (skeleton == null)
        {
            System.out.println("actionID is null!!!!!!!");
            return;
        }

        actionId = (short) actionID;

        resetFrame();
    }

    public final void resetFrame()
    {
        frameState[0] = 0;
        frameState[1] = 0;
    }

    public final void draw(Graphics g, int x, int y, boolean reverse)
    {
        // Needs a skeleton from setAnimation first; with none set this throws
        // NullPointerException.
        skeleton.draw(g, actionId, frameState, x, y, reverse);
    }

    public final boolean isLastFrame()
    {
        return skeleton.isAnimationEnd(actionId, frameState);
    }
}
