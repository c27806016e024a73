/*
 * Draws MIDP-style graphics onto an Android Canvas, either one it makes over a Bitmap, which also
 * allows direct pixel writes, or one handed in. Game coordinates are multiplied by the static
 * scaleX and scaleY unless noScale is set; these start at 1 and true, so coordinates pass through
 * unchanged. The clip is kept with the canvas save stack: clipSave marks the state to restore
 * before each new clip, and updateClip reads the resulting clip and translation back in game
 * units. One Paint is shared by every drawing call, so each call sets the style or flags it needs.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class CanvasGraphics
{
    /**
     * Reused by every image draw and fill to avoid allocation; their contents hold only for one
     * call.
     */
    private Rect srcRect;
    private Rect dstRect;
    private static float scaleX = 1;
    private static float scaleY = 1;
    private static boolean noScale = true;
    
    private Bitmap target;
    private Paint paint;

    /** Internal bitmap drawer */
    private Canvas canvas;


    private int width;
    private int height;
    private Matrix matrix;
    private int transformFlags;
    private Font font;
    private Rect clipRect;

    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int translateX;
    private int translateY;
    /** The save count that the current clip is replaced from. */
    private int clipSave;
    /**
     * Scratch array for the nine values of matrix, filled by updateClip.
     */
    private float[] matrixValues = new float[3*3];
    

    /**
     * Only this constructor sets target, so setPixels works only on graphics made from a Bitmap,
     * such as those of mutable GameImages.
     */
    public CanvasGraphics(Bitmap canvas)
    {
        this.target = canvas;
        this.paint = new Paint(0);
        this.canvas = new Canvas(this.target);
        this.width = this.target.getWidth();
        this.height = this.target.getHeight();
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.matrix = this.canvas.getMatrix();
        transformFlags = 0;
        setFont(Font.getDefault());
        resetClip();
    }
	
    public CanvasGraphics(Canvas canvas)
    {
        this(canvas, canvas.getWidth(), canvas.getHeight());
    }
    

    /**
     * resetClip saves the given canvas state once here, and later clips restore to that count.
     */
    public CanvasGraphics(Canvas canvas, int _width, int _height)
    {
        this.paint = new Paint();
        this.canvas = canvas;
        this.width = _width;
        this.height = _height;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.matrix = this.canvas.getMatrix();
        this.clipRect = this.canvas.getClipBounds();
        transformFlags = 0;
        setFont(Font.getDefault());
        resetClip();
    }

    /**
     * With scale factors 2 and 1.5, x 10 and width 5 map to left 20 and right 30, y 4 and height 2
     * to top 6 and bottom 9; the far edges are scaled from x + width, so rects sharing an edge
     * still meet after truncation.
     */
    private Rect scaledRect(Rect _rect, int _x, int _y, int _width, int _height, float _scaleX, float _scaleY)
    {
        if (noScale)
        {
        _rect.left = _x;
        _rect.right = _x + _width;
        }
        else
        {
            _rect.left = (int) (_x * _scaleX);
            _rect.right = (int) ((_x + _width) * _scaleX);
        }
        if (noScale)
        {
            _rect.top = _y;
            _rect.bottom = _y + _height;
        }
        else
        {
            _rect.top = (int) (_y * _scaleY);
            _rect.bottom = (int) ((_y + _height) * _scaleY);
        }
        return _rect;
    }

    /**
     * Writes into the shared dstRect and returns it, so the result is overwritten by the next
     * call.
     */
    private Rect toDstRect(int _x, int _y, int _width, int _height)
    {
        return scaledRect(dstRect, _x, _y, _width, _height, scaleX, scaleY);
    }

    /**
     * Sets the clip to the full width and height and zeroes the cached translation; clipSave is 0
     * only on the first call, so nothing is restored then.
     */
    public void resetClip()
    {
        clipX = 0;
        clipY = 0;
        this.clipWidth = this.width;
        this.clipHeight = this.height;
        translateX = 0;
        translateY = 0;
        this.clipRect =  new Rect(0, 0, clipWidth, clipHeight);
        // Current API levels reject Region.Op.REPLACE, so the clip is replaced by restoring the
        // state saved before the last clip and intersecting with the new one.
        if (clipSave > 0) this.canvas.restoreToCount(clipSave);
        clipSave = this.canvas.save();
        this.canvas.clipRect(this.clipRect);
    }

    /**
     * The top byte is forced to 0xFF, so any alpha in the argument is ignored: 0x80FF0000 draws
     * opaque red.
     */
    public void setColor(int _color)
    {
        this.paint.setColor(0xFF000000 | _color);
    }

    /**
     * Each component is masked to 8 bits, so setRgb(257, 0, 0) yields red 1.
     */
    public void setRgb(int _red, int _green, int _blue)
    {
        setColor(((_red & 0x0FF) << 16) + ((_green & 0x0FF) << 8) + (_blue & 0x0FF));
    }

    public void setClip(int _x, int _y, int _width, int _height)
    {
        // The previous clip is discarded instead of intersected with.
        canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        // The new clip is intersected with whatever clip the state at clipSave had, then
        // updateClip refreshes the cached values.
        canvas.clipRect(_x * scaleX,
                        _y * scaleY,
                        (_x + _width) * scaleX,
                        (_y + _height) * scaleY);
        updateClip();
    }

    /**
     * Angles are negated because Android counts degrees clockwise from three o'clock on a y-down
     * canvas: a start of 90 becomes -90, the top of the oval. The filled shape is closed to the
     * centre.
     */
    public void fillArc(int _x, int _y, int _width, int _height, int _startAngle, int _arcAngle)
    {
        toDstRect(_x, _y, _width, _height);
        RectF rect = new RectF(dstRect);
         this.paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(rect, -_startAngle, -_arcAngle, true, this.paint);


    }
    
    /**
     * Draws the whole image untransformed; the anchor applies to its full size.
     */
    public void drawImage(GameImage image, int x, int y, int anchor)
    {
        drawImageRegion(image,
                0, 0, image.getWidth(), image.getHeight(),
                0, x, y, anchor);

    }

    
    /**
     * When transform is non-zero the region refers to the bitmap from GameImage.getRotated.
     * Horizontal centre wins over right and vertical centre over bottom. Example: anchor 3 at
     * (100, 50) with a 40 by 20 region draws from (80, 40). A null image draws nothing.
     */
    public void drawImageRegion(GameImage image,
                                int x_src, int y_src,
                                int _width, int _height,
                                int transform,
                                int x_dest, int y_dest,
                                int anchor) 
    {
    	if (image == null)
    	{
    		return;
    	}
        Bitmap bitmap = transform != 0 ? image.getRotated(transform) : image.getBitmap();

        // anchor bits: 1 horizontal centre, 8 right, 2 vertical centre, 0x20 bottom; 20 is top-left
        if (anchor != 20)
        {
            if ((anchor & 1) > 0)
            {
                x_dest -= (_width >> 1);
            }
            else if ((anchor & 8) > 0)
            {
                x_dest -= _width;
            }
            if ((anchor & 2) > 0)
            {
                y_dest -= (_height >> 1);
            }
            else if ((anchor & 0x20) > 0)
            {
                y_dest -= _height;
            }
        }

        srcRect.left = x_src;
        srcRect.right = x_src + _width;
        srcRect.top = y_src;
        srcRect.bottom = y_src + _height;

        if (noScale)
        {
            dstRect.left = x_dest;
            dstRect.right = x_dest + _width;
            dstRect.top = y_dest;
            dstRect.bottom = y_dest + _height;
        }
        else
        {
            dstRect.left = (int) (x_dest * scaleX);
            dstRect.right = (int) ((x_dest + _width) * scaleX);
            dstRect.top = (int) (y_dest * scaleY);
            dstRect.bottom = (int) ((y_dest + _height) * scaleY);

        }
        // The clip and any canvas translation apply, since drawing goes through the canvas.
        this.canvas.drawBitmap(bitmap, srcRect, dstRect, this.paint);
    }

    public void setFont(Font _font)
    {
        this.font = _font;
        this.font.applyTo(this.paint);
    }
    
    /**
     * Android draws text from its baseline, so y is shifted: with font height 16 and y 100 the
     * baseline is 108 by default, 92 with the 0x20 bit and 100 with the 2 or 0x40 bit. Bit 1
     * centres and bit 8 right-aligns the text around x.
     */
    public void drawString(String _text, int _x, int _y, int _anchor)
    {
        if (this.font == null)
        	this.setFont(Font.getDefault());
        
        Paint.Align align = Paint.Align.LEFT;
        if ((_anchor & 1) > 0)
        {
            align = Paint.Align.CENTER;
        }
        else if ((_anchor & 8) > 0)
        {
            align = Paint.Align.RIGHT;
        }
   
        int baseYOffset = (this.getFont().getHeight() >> 1);
        int correctedY = _y + baseYOffset;
        if ((_anchor & 0x20) > 0)
        {
            correctedY = _y + baseYOffset - this.getFont().getHeight();
        }
        else if ((_anchor & 0x42) > 0)
        {
            correctedY = _y + baseYOffset - baseYOffset;
        }
    
    	this.paint.setTextAlign(align);
    	//for antialiased fonts
        this.paint.setAntiAlias(true);
        this.paint.setSubpixelText(true);
        this.canvas.drawText(_text, _x, correctedY, this.paint);
        // Antialiasing is switched off again so image and rect draws sharing the paint stay
        // unsmoothed.
        this.paint.setAntiAlias(false);
        this.paint.setSubpixelText(false);
    }

    /**
     * Writes straight into the target bitmap, so the clip, translation and scale are ignored; with
     * offset 0 and scanlength 10, pixel (_x + 2, _y + 1) reads element 12. Without processAlpha
     * the alpha byte is forced to 0xFF. Graphics built on a supplied Canvas have no target and
     * write nothing.
     */
    public void setPixels(int[] _rgbData, int _offset, int _scanlength, int _x, int _y, int _width, int _height, boolean processAlpha)
    {        
    	if (this.target != null)
        {
        for (int x = _x; x < _x + _width; x++)
        {
            for (int y = _y; y < _y + _height; y++)
            {
            	int rgb_pixel = _rgbData[x - _x + _offset + (y - _y) * _scanlength];
                if (!processAlpha)
                {
                    rgb_pixel = rgb_pixel | 0XFF << 24;
                }
                this.target.setPixel(x, y, rgb_pixel);
            }
        }
        }
    }

    /**
     * @return the clipWidth
     */
    public int getClipWidth()
    {
        return clipWidth;
    }

    /**
     * @return the clipHeight
     */
    public int getClipHeight()
    {
        return clipHeight;
    }

    /**
     * Converts the canvas clip bounds and the matrix translation, elements 2 and 5 of its values,
     * back to game units by dividing by the scale.
     */
    public void updateClip()
    {
        this.canvas.getClipBounds(clipRect);
        clipX = (int) (clipRect.left / scaleX);
        clipY = (int) (clipRect.top / scaleY);
        clipHeight = (int) ( (clipRect.bottom - clipRect.top) / scaleX);
        clipWidth = (int) ( (clipRect.right - clipRect.left) / scaleY);
            
        this.canvas.getMatrix(matrix);
        matrix.getValues(matrixValues);
        translateX = (int) (matrixValues[2] / scaleX);
        translateY = (int) (matrixValues[5] / scaleY);
    }

    /**
     * The style is set on each call because arcs and other draws share the paint.
     */
    public void fillRect(int _x, int _y, int _width,
                         int _height)
    {
         this.paint.setStyle(Paint.Style.FILL);
        toDstRect(_x, _y, _width, _height);
         this.canvas.drawRect(dstRect, this.paint);
    }

    public Font getFont()
    {
        if (font == null)
        	setFont(Font.getDefault());
        return font;
    }

    public int getTranslateX()
    {
        return translateX;
    }

    public int getTranslateY()
    {
        return translateY;
    }
    
    
}
