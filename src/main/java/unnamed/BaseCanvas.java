/*
 * Keeps the view that setActive, from the same package, assigns, and asks the J2MEProxy instance
 * for the app's width and height on every call.
 */
package unnamed;

import android.view.View;

import j2me.android.GameView;
import j2me.android.J2MEProxy;

/**
 * A displayable canvas: the view it is shown in and the app's screen size.
 */
public class BaseCanvas {
	private View view;

	void setActive(GameView aView) {
		view = aView;
	}

	public View getView() {
		return view;
	}

	public int getScreenWidth() {
		return J2MEProxy.instance.getAppWidth();
	}

	public int getScreenHeight() {
		return J2MEProxy.instance.getAppHeight();
	}

	protected void onSizeChanged(int width, int height) {
	}
}
