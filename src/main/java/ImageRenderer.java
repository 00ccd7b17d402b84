import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite built from the sprite pack. The pack is a text resource with four numbers a pack
 * image: its frame width, height, frame count and the integer colour of the plain box that stands
 * in for its art; a '#' starts a comment that runs to the end of the line. Frames lie side by side
 * in a strip.
 */
public final class ImageRenderer
{
    int width;
    int height;
    Image image;
    /**
     * Kept so packData can load the pack again after release.
     */
    static String packPath;
    /**
     * Four ints a pack image, as the pack lists them; null after release until the next build.
     */
    static int[] pack;
    /**
     * Channel scales for the sprite built next, fixed point with 256 meaning unchanged.
     */
    static int red = 256;
    static int green = 256;
    static int blue = 256;
    /**
     * The frame of the strip that createSimpleSprite cuts out; flush sets it back to 0.
     */
    static int frame = 0;
    
    ImageRenderer(final Image image)
    {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }
    
    /**
     * On an IOException, pack keeps what it held before, which is null after release.
     */
    static void load(final String path)
    {
        packPath = path;
        try
        {
            final InputStream in = ImageRenderer.class.getResourceAsStream(path);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1; c = in.read())
            {
                out.write(c);
            }
            in.close();
            final byte[] text = out.toByteArray();
            // Each number takes at least one digit and one separator.
            final int[] values = new int[text.length / 2 + 1];
            int count = 0;
            int value = -1;
            boolean comment = false;
            // Runs one past the end with an added newline, which stores a number that ends the
            // file.
            for (int i = 0; i <= text.length; ++i)
            {
                final int c = i < text.length ? text[i] : '\n';
                if (!comment && c >= '0' && c <= '9')
                {
                    // Any non-digit ends a number, '-' included, so every value reads as
                    // non-negative; "256" builds up as 2, 25, 256.
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                    continue;
                }
                // Digits inside a comment never start a number.
                if (value >= 0)
                {
                    values[count++] = value;
                    value = -1;
                }
                if (c == '#')
                {
                    comment = true;
                }
                else if (c == '\n')
                {
                    comment = false;
                }
            }
            pack = new int[count];
            System.arraycopy(values, 0, pack, 0, count);
        }
        catch (IOException ex)
        {
            System.out.println(new StringBuffer().append("ERROR: Couldn't load sprite pack.").append(ex).toString());
        }
    }
    
    static void release()
    {
        pack = null;
    }
    
    static void setPalette(final int r, final int g, final int b)
    {
        red = r;
        green = g;
        blue = b;
    }
    
    static void setFrame(final int f)
    {
        frame = f;
    }
    
    static void flush()
    {
        setPalette(256, 256, 256);
        frame = 0;
    }
    
    static int[] packData()
    {
        if (pack == null)
        {
            load(packPath);
        }
        return pack;
    }
    
    /**
     * The pack image's colour with each channel scaled by the palette, stopping at 255.
     */
    static int tint(final int index)
    {
        final int colour = packData()[(index << 2) + 3];
        // A red of 200 scaled by 300 gives 234; scaled by 400 it gives 312 and stops at 255.
        return scale(colour >> 16, red) << 16 | scale(colour >> 8, green) << 8 | scale(colour, blue);
    }
    
    static int scale(final int channel, final int factor)
    {
        final int scaled = (channel & 255) * factor >> 8;
        return scaled > 255 ? 255 : scaled;
    }
    
    static ImageRenderer createSimpleSprite(final int index)
    {
        final int[] p = packData();
        final int w = p[index << 2];
        final int h = p[(index << 2) + 1];
        // One box the width of all frames, then cut down to one frame; frame must be below the
        // count or createImage throws.
        final Image strip = Image.createImage(w * p[(index << 2) + 2], h);
        final Graphics graphics = strip.getGraphics();
        graphics.setColor(tint(index));
        graphics.fillRect(0, 0, strip.getWidth(), h);
        return new ImageRenderer(Image.createImage(strip, frame * w, 0, w, h, 0));
    }
    
    /**
     * Builds one sprite of parts consecutive pack images, the first of them first, part k at
     * (k * stepX, k * stepY); what lies between the parts stays transparent.
     */
    static ImageRenderer createCompositeSprite(final int first, final int parts, final int stepX, final int stepY)
    {
        final int[] p = packData();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        for (int k = 0; k < parts; ++k)
        {
            // The bounds start at 0, so the box always holds the origin; negative steps grow it
            // left or up. Three 16-wide parts stepping 20 make it 56 wide.
            left = Math.min(left, k * stepX);
            top = Math.min(top, k * stepY);
            // first + k << 2 is (first + k) * 4, as + binds tighter than <<.
            right = Math.max(right, k * stepX + p[first + k << 2]);
            bottom = Math.max(bottom, k * stepY + p[(first + k << 2) + 1]);
        }
        final int w = right - left;
        // Unset ints are 0, which is fully transparent.
        final int[] argb = new int[w * (bottom - top)];
        for (int k = 0; k < parts; ++k)
        {
            // Opaque; where parts overlap, the later one wins.
            final int colour = 0xFF000000 | tint(first + k);
            for (int y = 0; y < p[(first + k << 2) + 1]; ++y)
            {
                for (int x = 0; x < p[first + k << 2]; ++x)
                {
                    argb[(k * stepY - top + y) * w + k * stepX - left + x] = colour;
                }
            }
        }
        return new ImageRenderer(Image.createRGBImage(argb, w, bottom - top, true));
    }
    
    /**
     * Anchor 0 puts the top-left at x, y; bit 256 centres the sprite across x, bit 512 centres it
     * on y and bit 65536 puts its bottom on y.
     */
    static void drawImage(final Graphics graphics, final ImageRenderer sprite, int x, int y, final int anchor)
    {
        // The bits combine: 65792 centres across x and puts the bottom on y.
        if ((anchor & 256) != 0)
        {
            x -= sprite.width >> 1;
        }
        if ((anchor & 512) != 0)
        {
            y -= sprite.height >> 1;
        }
        if ((anchor & 65536) != 0)
        {
            y -= sprite.height;
        }
        // The offsets are worked out above, so the platform always gets TOP|LEFT.
        graphics.drawImage(sprite.image, x, y, 20);
    }
}
