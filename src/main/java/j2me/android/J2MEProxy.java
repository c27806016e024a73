/*
 * Hosts a MIDlet-style game inside an Android Activity and bridges platform services to it. On its
 * first start it publishes the static instance and reads the app size from string resources. It
 * then starts the trackball release thread, creates the GameView and instantiates the MIDlet class
 * named in resources. Lifecycle and focus callbacks afterwards pause or resume the MIDlet and hide
 * or show its canvas. Key, touch and trackball input is turned into key codes or app-space pointer
 * coordinates and posted to the current EventCanvas. The static resource helpers need instance to
 * be set first.
 */
package j2me.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import c2ma.android.gogorescuesquad.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import unnamed.BaseCanvas;
import unnamed.DisplayController;
import unnamed.EventCanvas;
import unnamed.MidletBase;

public class J2MEProxy extends Activity {

	/**
	 * Bitwise CRC-32 with no lookup table. Each byte is xored into the low byte of the running
	 * value and shifted through eight conditional polynomial steps, then merged with the upper 24
	 * bits. The all-ones start value and final inversion follow the standard. openResource turns
	 * the result into raw resource names.
	 */
	public static int crc32(byte[] buf) {
		int crc = 0xFFFFFFFF;
		int b;
		for (int n = 0; n < buf.length; n++) {
			b = (buf[n] ^ crc) & 255;
			for (int k = 0; k < 8; k++) {
				if ((b & 1) == 1)
					b = (b >>> 1) ^ 0xEDB88320;
				else
					b >>>= 1;
			}
			crc = (crc >>> 8) ^ b;
		}
		return ~crc;
	}

	/**
	 * Lookup order is the two built-in keys first, then a string resource named "property." plus
	 * the key, then Java system properties; null if nothing matches. For example, a default locale
	 * of English/US yields "en-US".
	 */
	public static String getProperty(String aProperty) {
		String prop = null;
		if (aProperty.equals("microedition.locale")) {
			Locale loc = Locale.getDefault();
			prop = loc.getLanguage() + "-" + loc.getCountry();
		}
		if (aProperty.equals("microedition.platform")) {
			prop = "Android";
		}
		if (prop == null) {
			prop = getStringResource("property." + aProperty);
		}
		if (prop == null) {
			prop = System.getProperty(aProperty);
		}
		Log.v("System.getProperty()", aProperty + ": " + prop);
		return prop;
	}

	/**
	 * A chunksize of zero or less becomes 4096, and exactly 1 reads byte by byte. Any read error
	 * is swallowed and null is returned, as it is for a null stream. The stream is closed in every
	 * case, so callers must not reuse it.
	 */
	public static byte[] readStream(InputStream is, int chunksize) {
		byte[] retval = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (chunksize <= 0)
				chunksize = 4096;
			if (chunksize != 1) {
				byte[] databuff = new byte[chunksize];
				int read = 0;
				while ((read = is.read(databuff, 0, databuff.length)) > 0)
					baos.write(databuff, 0, read);
			} else {
				int b = is.read();
				while (b != -1) {
					baos.write(b);
					b = is.read();
				}
			}
			retval = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (Exception ignore) {
			}
		}
		return retval;
	}

	/**
	 * Assigned only in onStart on the first start; getStringResource and openResource dereference
	 * it.
	 */
	public static J2MEProxy instance;
	public static boolean landscape = false;
	private static MidletBase midlet;

	private static String packageName;
	private static int appWidth;
	private static int appHeight;
	public static void noop() {
	}


	public static String getStringResource(String aName) {
		// Android resource names cannot contain dashes, so each one becomes an underscore before
		// the lookup in packageName; an unknown name returns null.
		aName = aName.replace('-', '_');
		Resources res = instance.getResources();
		int id = res.getIdentifier(aName, "string", packageName);
		if (id == 0)
			return null;
		return res.getString(id);
	}

	public static InputStream openResource(String aName) {
		InputStream myStream = null;
		if (aName == null)
			return null;
		// The CRC below is taken over the whole path string, so adding the slash makes "a.png" and
		// "/a.png" hash to the same resource.
		if (!aName.startsWith("/"))
			aName = "/" + aName;
		Resources res = instance.getResources();
		String rname = aName.substring(aName.lastIndexOf("/") + 1);
		if (rname.indexOf(".") != -1)
			rname = rname.substring(0, rname.lastIndexOf("."));
		int id = 0;
		// raw resources are named "f" followed by the hex CRC32 of the resource path
		if (id == 0) {
			rname = "f" + Integer.toHexString(crc32(aName.getBytes()));
			id = res.getIdentifier(rname, "raw", packageName);
		}

		if (id == 0) {
			Log.w("Class.getResourceAsStream()", "[" + aName + "] does not exist!");
			myStream = null;
		} else {
			Log.v("Class.getResourceAsStream()", "[" + aName + "] "+rname);
			BufferedResourceStream brs = new BufferedResourceStream(res.openRawResource(id), 32768);
			myStream = brs;
		}
		return myStream;
	}

	public static byte[] readResourceBytes(String aName) {
		// Yields null for a missing resource, because readStream gets a null stream.
		return J2MEProxy.readStream(J2MEProxy.openResource(aName), 0);
	}

	public static GameView gameView;

	public static View currentView;


	/**
	 * MIDlet repaint
	 */
	public static void repaintGame() {
		// gameView is null until onStart creates it, so repaints requested earlier are ignored.
		if (gameView != null)
			gameView.repaint();
	}

	/**
	 * Direction code currently held down by the trackball in held-key mode, or 0 for none;
	 * TrackballTimer reads and clears it too.
	 */
	int trackKey = 0;
	
	
	private String midletClass;
	/**
	 * Uses reflection, so the class needs a public no-argument constructor. On failure midlet
	 * stays null, lifecycle calls skip it, and onStart runs its whole setup again on the next
	 * start.
	 */
	private void loadMidlet(String aPath) {
		try {
			midlet = (MidletBase)Class.forName(aPath).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getCause() != null)
				e.getCause().printStackTrace();
		}
	}
	public static boolean isGameReady() {
		// Needs gameView, which onStart creates.
		return gameView.isReady();
	}

	public int displayWidth;
	public int displayHeight;
	public int orientation;
	long lastTrackTime;
	
	
	/**
	 * Each row pairs an Android key code with the code posted to the canvas. Digits, pound and
	 * star map to their own characters, and MENU and SOFT_LEFT both map to -6.
	 */
	private int[][] keyMap = { { KeyEvent.KEYCODE_DPAD_UP, 1 },
			{ KeyEvent.KEYCODE_DPAD_DOWN, 6 }, { KeyEvent.KEYCODE_DPAD_LEFT, 2 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 5 },
			{ KeyEvent.KEYCODE_DPAD_CENTER, 8 }, { KeyEvent.KEYCODE_0, '0' },
			{ KeyEvent.KEYCODE_1, '1' }, { KeyEvent.KEYCODE_2, '2' },
			{ KeyEvent.KEYCODE_3, '3' }, { KeyEvent.KEYCODE_4, '4' }, { KeyEvent.KEYCODE_5, '5' },
			{ KeyEvent.KEYCODE_6, '6' }, { KeyEvent.KEYCODE_7, '7' },
			{ KeyEvent.KEYCODE_8, '8' }, { KeyEvent.KEYCODE_9, '9' }, { KeyEvent.KEYCODE_POUND, '#' },
			{ KeyEvent.KEYCODE_STAR, '*' }, { KeyEvent.KEYCODE_MENU, -6 }, { KeyEvent.KEYCODE_BACK, -11 },
			{  KeyEvent.KEYCODE_SOFT_LEFT, -6},			
			{  KeyEvent.KEYCODE_SOFT_RIGHT, -7}
	};
	/**
	 * Linear scan where the first match wins and unlisted codes pass through unchanged; for
	 * example KEYCODE_5 becomes '5' (53).
	 */
	private int mapKeyCode(int aKeyCode) {
		int newCode = aKeyCode;
		for (int i = 0; i < keyMap.length; i++) {
			if (keyMap[i][0] == newCode) {
				newCode = keyMap[i][1];
				break;
			}
		}
		return newCode;
	}
	
	private Configuration config;

	/**
	 * Called by GameView after every frame, so the orientation text is drawn at (10,10) over the
	 * game.
	 */
	public void drawConfigInfo(Canvas aCanvas) {
		Paint paint = new Paint(0);
		paint.setColor(0xFF00FF);
		if (config != null) {
			aCanvas.drawText("Orientation: " + config.orientation, 10, 10, paint);
		} else {
			aCanvas.drawText("Config is null", 10, 10, paint);
		}
	}


	public void showView(View aView) {
		// setContentView has to run on the UI thread, so the swap is posted there through
		// ViewSetter.
		runOnUiThread(new ViewSetter(this, aView));
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.config = newConfig;
		orientation = newConfig.orientation;
		// Re-reads the metrics and clears viewRect, so touch mapping recomputes the view bounds
		// for the new layout before the game view is resized.
		initDisplay();
		Log.i("J2MEProxy","app configuration changed!");
		Log.i("J2MEProxy","size is: " + displayWidth+", "+displayHeight);
		if (gameView != null) {
			gameView.resize(displayWidth, displayHeight);
		}
	}

	/**
	 * Non-numeric size strings make Integer.valueOf throw. A width or height of zero or less falls
	 * back to the device's pixel size.
	 */
	public boolean initDisplay() {
		appWidth = Integer.valueOf(getString(R.string.app_width));
		appHeight = Integer.valueOf(getString(R.string.app_height));
		boolean filter = Boolean.valueOf(getString(R.string.app_filter));
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		if (appWidth > 0 && appHeight > 0) {
		} else {
			appWidth = displayWidth;
			appHeight = displayHeight;
		}
		
		if (appWidth > appHeight) 
			landscape = true;
		else
			landscape = false;
		
		viewRect = null;
		// The filter flag returned here becomes GameView's smooth setting.
		return filter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("on create");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("on destroy");
	}
	private int lastKeyCode; 
	public EventCanvas getEventCanvas() {
		// Returns null both when no display is set and when the display is not an EventCanvas, so
		// every caller checks before posting.
		BaseCanvas result = DisplayController.getInstance(midlet).getDisplay();
		if (result != null && result instanceof EventCanvas)
			return (EventCanvas)result;
		else
			return null;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Repeated down events for a key that is still held are swallowed until onKeyUp resets
		// lastKeyCode, so one hold posts one press.
		if (lastKeyCode == keyCode) {
			return true;
		} else {
			lastKeyCode = keyCode;
		}
		// A press sends postKeyPressed and the release postKeyReleased.
		if (getEventCanvas() != null)
			getEventCanvas().postKeyPressed(mapKeyCode(keyCode), 0);
		return true;
	}
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// Dispatches once, however large repeatCount is.
		if (getEventCanvas() != null)
			getEventCanvas().dispatchKey(mapKeyCode(keyCode));
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		lastKeyCode = 0;
		if (getEventCanvas() != null)
			getEventCanvas().postKeyReleased(mapKeyCode(keyCode), 0);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("on pause");
		if (midlet != null) 
			midlet.pauseMidlet();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("on restart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("on resume");
		try {
			if (midlet != null) {
				midlet.resumeMidlet();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("on start "+midlet);
		// Only a start with no MIDlet does the setup; later starts go straight to resumeMidlet,
		// which also runs right after a fresh load.
		if (midlet == null) {
			instance = this;
			packageName = instance.getClass().getPackage().getName();
			midletClass = getString(R.string.app_class);
			boolean filter = initDisplay();
			Thread trackTimerThread = new Thread(new TrackballTimer(this));
			trackTimerThread.setName("Trackball");
			trackTimerThread.start();
			// offscreen is false, so the view paints straight onto the surface without a back
			// buffer.
			gameView = new GameView(J2MEProxy.this, false, filter);
			Log.i("J2MEProxy", "Starting MIDlet: "+midletClass);
			Log.i("J2MEProxy", "Display size is: " + displayWidth+"x"+displayHeight);
			Log.i("J2MEProxy", "App size is    : " + appWidth+"x"+appHeight);
			loadMidlet(midletClass);
		} 
		try {
			if (midlet != null) {
				midlet.resumeMidlet();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("on stop");
	}


	long lastEventTime = 0;
	int touchX = -1;
	int touchY = -1;
	int savedX = -1;
	int savedY = -1;
	public int getAppWidth() {
		return appWidth;
	}

	public int getAppHeight() {
		return appHeight;
	}

	/**
	 * View bounds in window coordinates, computed on the first touch and cleared by initDisplay.
	 */
	private Rect viewRect;

	/* Screen touch event */
	@Override
	public boolean onTouchEvent(MotionEvent msg) {
		if (getEventCanvas() == null) {
			return true;
		}
		if (viewRect == null) {
			viewRect = new Rect();
			gameView.getGlobalVisibleRect(viewRect);
		}
		boolean retval = true;
		switch (msg.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Press and release clear the last moved position, which only ACTION_MOVE sets.
			touchX = -1;
			touchY = -1;
			float floatX = msg.getX() - viewRect.left;
			float floatY = msg.getY() - viewRect.top;
			if (floatX < 0)
				floatX = 0;
			if (floatY < 0)
				floatY = 0;
			// Maps view pixels to app pixels after clamping negative offsets to 0. With a view 480
			// wide at left 0 and appWidth 240, a touch at x 300 gives 300 / 480 * 240 = 150.
			int realX = (int)(floatX / (viewRect.right - viewRect.left) * appWidth);
			int realY = (int)(floatY / (viewRect.bottom - viewRect.top) * appHeight);
			getEventCanvas().dispatchPointerPressed(realX, realY);
			break;

		case MotionEvent.ACTION_UP:
			touchX = -1;
			touchY = -1;
			floatX = msg.getX() - viewRect.left;
			floatY = msg.getY() - viewRect.top;
			if (floatX < 0)
				floatX = 0;
			if (floatY < 0)
				floatY = 0;
			realX = (int)(floatX / (viewRect.right - viewRect.left) * appWidth);
			realY = (int)(floatY / (viewRect.bottom - viewRect.top) * appHeight);
			getEventCanvas().dispatchPointerReleased(realX, realY);
			break;

		case MotionEvent.ACTION_MOVE:
			floatX = msg.getX() - viewRect.left;
			floatY = msg.getY() - viewRect.top;
			if (floatX < 0)
				floatX = 0;
			if (floatY < 0)
				floatY = 0;
			realX = (int)(floatX / (viewRect.right - viewRect.left) * appWidth);
			realY = (int)(floatY / (viewRect.bottom - viewRect.top) * appHeight);
			getEventCanvas().dispatchPointerMoved(realX, realY);
			// Holds the last moved position in app coordinates until the next press or release.
			touchX = realX;
			touchY = realY;
			try {
				Thread.sleep(100);
				Thread.yield();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
		return retval;
	}
	/* Trackball event */
	@Override
	public synchronized boolean onTrackballEvent(MotionEvent msg) {
		super.onTrackballEvent(msg);
		switch (msg.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// In held-key mode, any held direction is released before the centre press, so a roll
			// and a press never overlap; the press and its release both post code 8.
			if (!trackballMode) {
				if (trackKey != 0) {
					if (getEventCanvas() != null)
						getEventCanvas().postKeyReleased(trackKey, 0);
					trackKey = 0;
				}
			}
			if (getEventCanvas() != null) 
				getEventCanvas().postKeyPressed(8,0);
			break;
		case MotionEvent.ACTION_UP:
			if (!trackballMode) {
				if (trackKey != 0) {
					if (getEventCanvas() != null)
						getEventCanvas().postKeyReleased(trackKey, 0);
					trackKey = 0;
				}
			}
			if (getEventCanvas() != null)
				getEventCanvas().postKeyReleased(8,0);
			break;

		case MotionEvent.ACTION_MOVE:
			float posX = msg.getX();
			float posY = msg.getY();
			// Movement under 0.01 counts as zero. The axis with the larger magnitude wins and ties
			// go vertical: (-0.5, 0.3) gives 2, and (0.2, -0.2) gives 1.
			if (Math.abs(posX) < 0.01f) posX = 0.0f;
			if (Math.abs(posY) < 0.01f) posY = 0.0f;
			int move = 0;
			/* horizontal movement */
			if (Math.abs(posX) > Math.abs(posY)) {
				if (posX < 0) {
					move = 2;
				} else if (posX > 0) {
					move = 5;
				}
			} else {
				if (posY < 0) {
					move = 1;
				} else if (posY > 0) {
					move = 6;
				}
			}
			if (trackballMode) {
				// Four consecutive moves in one direction post a press and a release 50 ms later. A
				// direction change resets the count without counting the new move.
				if (move != 0 && (move == trackKey || trackKey == 0)) {
					trackCount++;
					trackKey = move;
				} else if (move != 0 && move != trackKey && trackKey != 0) {
					trackCount = 0;
					trackKey = 0;
				}
				// trackCount passes 3 on the fourth counted move; the count and key reset whether
				// or not anything is posted.
				if (getEventCanvas() != null && trackCount > 3) {
					if (move != 0) {
						getEventCanvas().postKeyPressed(move, 0);
						getEventCanvas().postKeyReleased(move, 50);
					}
					trackCount = 0;
					trackKey = 0;
				}
			} else {

				// Held-key mode posts the direction as a held press, releasing any previous
				// direction first. Refreshing lastTrackTime lets TrackballTimer release the key
				// 150 ms after the last move.
				if (move != 0 && getEventCanvas() != null) {
					lastTrackTime = System.currentTimeMillis();
					if (trackKey != move) {
						if (trackKey != 0) {
							getEventCanvas().postKeyReleased(trackKey, 0);
						}
						System.out.println("track press: " + move);
						getEventCanvas().postKeyPressed(move, 0);
						trackKey = move;
					}
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Consecutive same-direction moves counted in trackballMode.
	 */
	private int trackCount;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (midlet != null) {
			// Losing focus pauses the MIDlet and hides its canvas, and regaining it resumes and
			// shows them, so a window covering the activity also pauses the game.
			if (!hasFocus) {
				midlet.pauseMidlet();
				if (getEventCanvas() != null) {
					getEventCanvas().hide();
				}
			} else {
				try {
					midlet.resumeMidlet();
					if (getEventCanvas() != null) {
						getEventCanvas().show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Chooses counted-step moves (true) or held-key moves (false) in onTrackballEvent.
	 */
	boolean trackballMode = false;

}
