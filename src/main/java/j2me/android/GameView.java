/*
 * Paints the MIDlet's current event canvas onto an Android SurfaceView. It either paints straight
 * onto the locked surface canvas, or into an app-sized RGB_565 back buffer that is then stretched
 * over the whole view. repaint locks the holder's canvas, passes it through draw to onDraw, and
 * posts it. The drawing flag blocks re-entry and is cleared inside onDraw, and isReady reports
 * that flag. resize drops the back buffer so the next offscreen frame rebuilds it at the current
 * app size, and hands the new size to the display canvas between hide and show.
 */
package j2me.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.CanvasGraphics;
import unnamed.EventCanvas;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private Bitmap backBuffer;
	private CanvasGraphics myCanvas;
	public SurfaceHolder holder;
	/**
	 * Set by repaint and cleared by onDraw, either in its finally block or in its null-canvas
	 * branch; a repaint that arrives while it is true is dropped, not queued.
	 */
	private boolean drawing;
	/**
	 * Only used when the back buffer is stretched: it turns on bitmap filtering for the scaled
	 * copy.
	 */
	private boolean smooth; 
	private boolean offscreen;

	public GameView(Context aContext, boolean aOffscreen, boolean aSmooth) {
		super(aContext);
		holder = getHolder();
		holder.addCallback(this);
		offscreen = aOffscreen;
		smooth = aSmooth;
	}

	public void resize(int realWidth, int realHeight) {
		// With the buffer gone, the next offscreen onDraw allocates a new one from the app width
		// and height at that moment.
		backBuffer = null;
		EventCanvas display = J2MEProxy.instance.getEventCanvas();
		if (display != null) {
			display.hide();
			display.onSizeChange(realWidth, realHeight);
			display.show();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	public boolean isReady() {
		return !drawing;
	}

	/**
	 * 
	 * MIDlet repaint: draws the current display onto the surface
	 *  
	 */
	public void repaint() {
		// This check-then-set is not synchronized, so it only guards against repaints that overlap
		// on one path, not a strict lock.
		if (drawing) return;
		drawing = true;
		Canvas theCanvas = null;
		try {
			synchronized (holder) {
				// lockCanvas may hand back null; onDraw then only clears the drawing flag and
				// returns.
				theCanvas = holder.lockCanvas();
				draw(theCanvas);
			}
			
		} finally {
			try {
				// Posting sits in finally so a canvas locked above is released even if painting
				// throws; any exception from the post itself is ignored.
				holder.unlockCanvasAndPost(theCanvas);
			} catch (Exception neverMind) {
			}
		}
	}
	
	/* 
	 * screen repaint
	 * 
	 * @see android.view.View#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas aCanvas) {
		onDraw(aCanvas);
	}

	
	@Override()
	protected void onDraw(Canvas aCanvas) {
		if (aCanvas == null) {
			drawing = false;
			return;
		}
		try {
			EventCanvas display = J2MEProxy.instance.getEventCanvas();
			if (display != null) {
				if (offscreen) {
					if (backBuffer == null) {
						int width = J2MEProxy.instance.getAppWidth();		
						int height = J2MEProxy.instance.getAppHeight();		
						Log.w("onDraw", "creating backbuffer: " + width + ", "+height);
						backBuffer = Bitmap.createBitmap(width, height , Bitmap.Config.RGB_565);
					}
					synchronized (backBuffer) {
						myCanvas = new CanvasGraphics(backBuffer);
						myCanvas.resetClip();
						
						display.paintNow(myCanvas);
						// Source is the whole buffer and destination the whole view, so a 240x320
						// buffer on a 480x640 view is drawn at twice the size.
						Rect srcRect = new Rect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
							Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
							Paint paint = new Paint(smooth?Paint.FILTER_BITMAP_FLAG:0);
							aCanvas.drawBitmap(backBuffer, srcRect, dstRect,
									paint);
						}
					
				} else {
					// Direct path: the MIDlet paints onto the surface canvas at its real size,
					// with no scaling.
					myCanvas = new CanvasGraphics(aCanvas);
					myCanvas.resetClip();
					display.paintNow(myCanvas);
				}
			} else {
				Paint defaultPaint = new Paint(0);
				 defaultPaint.setColor(0xFFFFFFFF);
				 aCanvas.drawText("Loading...", 10, 10, defaultPaint);
			}
		} finally {
			drawing = false;
		}
		// Runs after the finally on every non-null canvas, so the config text lands on top of the
		// frame or of the loading text.
		J2MEProxy.instance.drawConfigInfo(aCanvas);
	}

}
