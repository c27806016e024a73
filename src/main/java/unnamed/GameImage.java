/*
 * Wraps an Android Bitmap as a drawable game image. Images made by size are mutable and get their
 * own CanvasGraphics; decoded or array-built images are immutable and have none, so getGraphics
 * refuses them. getRotated builds each transformed copy once and keeps it for later draws.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import j2me.android.J2MEProxy;

import java.io.InputStream;

public class GameImage
{
    private Bitmap bitmap;
    /**
     * Eight slots indexed by transform; slot 0 is the bitmap itself and the cache is not cleared.
     */
    private Bitmap[] rotatedCache;

    public GameImage()
    {
        super();
    }
    
    /**
     * Null for immutable bitmaps.
     */
    private CanvasGraphics graphics;

    /**
     * @param _image
     */
    private GameImage(Bitmap _image)
    {
        super();
        this.bitmap = _image;
        if (bitmap.isMutable())
        {
            this.graphics = new CanvasGraphics(_image);
        }

    }
    
    
    public static GameImage createImage(int _width, int _height)
    {
        // RGB_565 has no alpha channel, so these images are opaque.
        Bitmap bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.RGB_565);
        return new GameImage(bitmap);
    }
    
    public static GameImage createFromStream(InputStream stream)
    {
    	byte[] buffer = J2MEProxy.readStream(stream, 8192);
        return createFromBytes(buffer, 0, buffer.length);
    }
    
    public static GameImage createFromResource(String resourceName)
    {
        return createFromStream(J2MEProxy.openResource(resourceName));
    }
    
    /** Throws IllegalArgumentException if the bytes cannot be decoded. */
    public static GameImage createFromBytes(byte[] bytes, int offset, int length)
    {
    	// BitmapFactory returns null for undecodable bytes; the constructor then throws on
    	// bitmap.isMutable(), which the catch turns into IllegalArgumentException.
    	try
    	{
    		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, length);
        	return new GameImage(bitmap);
    	}
    	catch (Exception e)
        {      	
        	throw new IllegalArgumentException();
        }
    }
    
    /** Throws IllegalArgumentException if the bitmap cannot be created. */
    public static GameImage createFromRgb(int[] rgb, int width, int height, boolean processAlpha)
    {
        try
    	{
        	// The alpha request is dropped when every pixel has alpha 0xFF, so an all-opaque array
        	// uses RGB_565 even if processAlpha was true.
        	if(processAlpha)
        	{
        		processAlpha = false;
                for (int i = rgb.length - 1; i >= 0; i--)
                {
                    if ( ( (rgb[i] >> 24) & 0X0FF) != 0X0FF)
                    {
                        processAlpha = true;
                        break;
                    }
                }
        	}
        	
            Bitmap bitmap = Bitmap.createBitmap(rgb, width, height,
                    processAlpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
            if (bitmap != null)
            {
                return new GameImage(bitmap);
            }
            else throw new IllegalArgumentException();
        }catch(Exception e)
        {
            throw new IllegalArgumentException();
        }
    }
    
    public Bitmap getBitmap()
    {
    	return bitmap;
    }
    
    
    /**
     * Builds the transformed copy with the matrix from TransformMatrices on first use; a transform
     * outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public Bitmap getRotated(int transform)
    {
        if (rotatedCache == null)
        {
            rotatedCache = new Bitmap[8];
            rotatedCache[0] = bitmap;
        }

        if (rotatedCache[transform] == null)
        {
            Matrix matrix = TransformMatrices.orientationMatrix(transform);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, 
                    bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            rotatedCache[transform] = scaledBitmap;
        }
        return rotatedCache[transform];
    }
    
    public CanvasGraphics getGraphics()
    {
        if (!bitmap.isMutable())
        {
            throw new IllegalStateException();
        }
        
    	return this.graphics;
    }
    
    public int getWidth()
    {
    	return this.bitmap.getWidth();
    }
    
    public int getHeight()
    {
    	return this.bitmap.getHeight();
    }
    
    
}
