/*
 * Keeps one controller per midlet in a static map, tracks the canvas last shown through the
 * J2MEProxy, starts a task on a new thread once an event canvas is ready, and vibrates the device
 * on request.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import j2me.android.J2MEProxy;

import java.util.HashMap;
import java.util.Map;

public class DisplayController {
	private static Map instances = new HashMap();
	private BaseCanvas display;
	private Vibrator vibrator;
	private Runnable workerTask;
	Runnable pendingTask;

	public DisplayController(MidletBase midlet) {
	}

	public static DisplayController getInstance(MidletBase midlet) {
		DisplayController controller = (DisplayController)instances.get(midlet);
		if (controller == null) {
			controller = new DisplayController(midlet);
			instances.put(midlet, controller);
		}
		return controller;
	}
	
	public BaseCanvas getDisplay() {
		return display;
	}

	/**
	 * Does nothing unless the current display is an EventCanvas; the task is stored in pendingTask
	 * before the thread starts, and exceptions are printed, not thrown.
	 */
	public void runAfterSuspend(final Runnable r) {
		try {
			if (display != null && display instanceof EventCanvas) {
				((EventCanvas)display).waitForReady();
				pendingTask = r;
				workerTask = new SafeRunner(this);
				new Thread(workerTask).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDisplay(BaseCanvas g) {
		View view = g.getView();
		J2MEProxy.instance.showView(view);
		this.display = g;
	}

	/**
	 * Returns whether a vibrator service was found; if none was found, it is looked up again on
	 * the next call.
	 */
	public boolean vibrate(int duration) {
		if (vibrator == null) {
			vibrator = (Vibrator) J2MEProxy.instance.getSystemService(Context.VIBRATOR_SERVICE); 
		}
		if (vibrator != null) {
			vibrator.vibrate(duration);
		}
		return vibrator != null;
	}
	
}
