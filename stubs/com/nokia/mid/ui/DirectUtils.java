package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves. The
 * DirectGraphics it hands out draws the whole image turned or flipped through MIDP 2.0
 * Graphics.drawRegion with the matching Sprite transform; Nokia's rotations turn
 * counter-clockwise, Sprite's clockwise.
 */
public final class DirectUtils
{
    private DirectUtils()
    {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation)
            {
                int transform;

                switch (manipulation)
                {
                    case ROTATE_90:
                        transform = Sprite.TRANS_ROT270;
                        break;
                    case ROTATE_180:
                        transform = Sprite.TRANS_ROT180;
                        break;
                    case ROTATE_270:
                        transform = Sprite.TRANS_ROT90;
                        break;
                    case FLIP_HORIZONTAL:
                        transform = Sprite.TRANS_MIRROR;
                        break;
                    case FLIP_VERTICAL:
                        transform = Sprite.TRANS_MIRROR_ROT180;
                        break;
                    // Combined flags such as FLIP_HORIZONTAL | ROTATE_90, which Nokia's API
                    // accepts, draw untransformed here.
                    default:
                        transform = Sprite.TRANS_NONE;
                        break;
                }

                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
