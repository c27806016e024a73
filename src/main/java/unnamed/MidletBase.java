/*
 * Bridges the MIDlet lifecycle and platform calls to the Android activity: subclasses supply
 * startApp, pauseApp and destroyApp, and calls that touch the activity go through
 * J2MEProxy.instance.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import j2me.android.J2MEProxy;

/**
 * The MIDlet side of the activity. J2MEProxy resumes it with resumeMidlet (startApp) and pauses it
 * with pauseMidlet (pauseApp).
 */
public abstract class MidletBase {
	static boolean noResumeOnShow = false;
	static boolean silentMenu = false;
	static boolean hideSoundMenu = false;

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	public void resumeMidlet() {
		startApp();
	}

	public void pauseMidlet() {
		pauseApp();
	}

	/**
	 * Opens the URL with the activity that views it.
	 */
	public void platformRequest(String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Posted rather than run here, so the calling thread returns before the activity starts.
		J2MEProxy.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				J2MEProxy.instance.startActivity(intent);
			}
		});
	}

	public void closeRecordStore(String name) throws RecordStoreException {
		RecordStore.open(name, false).close();
	}

	public String readProperty(String key) {
		return J2MEProxy.getProperty(key);
	}

	/**
	 * Ends the application: the activity finishes.
	 */
	public void notifyDestroyed() {
		// finish runs later on the UI thread; code after this call keeps running until then.
		J2MEProxy.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				J2MEProxy.instance.finish();
			}
		});
	}
}
