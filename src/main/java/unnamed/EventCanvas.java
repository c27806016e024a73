/*
 * Routes platform callbacks through final dispatch methods to overridable on* hooks, which are
 * empty here. Key presses and releases posted with a positive delay are stored in pendingEvents.
 * The constructor starts a low-priority thread running a QueueWorker built on this canvas. show
 * and hide update the active flag before calling onShow or onHide.
 */
package unnamed;

import j2me.android.J2MEProxy;

import java.util.ArrayList;

public class EventCanvas extends BaseCanvas {
    boolean active = false;
    boolean initialized = false;
    ArrayList pendingEvents;
    private Thread keyWorker;

    protected EventCanvas() {
        setActive(J2MEProxy.gameView);
        this.pendingEvents = new ArrayList();
        // The worker thread starts before active is set true.
        this.keyWorker = new Thread(new QueueWorker(this));
        this.keyWorker.setPriority(Thread.MIN_PRIORITY);
        this.keyWorker.setName("Key Worker");
        this.keyWorker.start();
        this.active = true;
    }

    private void queueEvent(boolean pressed, int keyCode, int delay) {
        // At most 64 events are queued, and only those with a positive delay. Anything else is
        // handled at once on the caller's thread: postKeyPressed events go to onKeyPressed,
        // postKeyReleased events go to onKeyReleased.
        if (this.pendingEvents.size() < 64 && delay > 0) {
            synchronized (this.pendingEvents) {
                this.pendingEvents.add(new ChannelState(this, pressed, keyCode, delay));
            }
            return;
        }
        if (pressed) {
            onKeyPressed(keyCode);
        } else {
            onKeyReleased(keyCode);
        }
    }

    protected void onKeyPressed(int keyCode) {
    }

    protected void onKeyReleased(int keyCode) {
    }

    protected void onPointerReleased(int startX, int startY) {
    }

    protected void onPointerMove(int x, int y) {
    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onKeyRepeated(int keyCode) {
    }

    public final void dispatchPointerReleased(int x, int y) {
        onPointerReleased(x, y);
    }

    public final void dispatchKey(int keyCode) {
        onKeyRepeated(keyCode);
    }

    public final void dispatchPointerMoved(int x, int y) {
        onPointerMove(x, y);
    }

    public final void dispatchPointerPressed(int x, int y) {
        onPointerPressed(x, y);
    }

    public final void paintNow(CanvasGraphics g) {
        onPaint(g);
    }

    protected void onPaint(CanvasGraphics g) {
    }

    public final void postKeyPressed(int keyCode, int delay) {
        queueEvent(true, keyCode, delay);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
    }

    public final void postKeyReleased(int keyCode, int delay) {
        queueEvent(false, keyCode, delay);
    }

    public final void onSizeChange(int width, int height) {
        System.out.println("size change");
        onSizeChanged(width, height);
    }

    public void onVisibility(boolean isVisible) {
    }

    public final void show() {
        this.active = true;
        onShow();
    }

    protected void onShow() {
    }

    /**
     * The identity mapping; subclasses that override it may throw for unknown codes, which
     * BoxALCanvas.isKeySupported catches.
     */
    public int mapKey(int kc) {
        return kc;
    }

    /**
     * Only asks J2MEProxy to repaint the game; no input state is touched here.
     */
    public final void flushInput() {
        J2MEProxy.repaintGame();
    }

    protected void onHide() {
    }

    public final void hide() {
        this.active = false;
        onHide();
    }

    /**
     * Polls every 16 ms until the proxy reports ready; interruptions are swallowed, so it keeps
     * waiting.
     */
    public final void waitForReady() {
        while (!J2MEProxy.isGameReady()) {
            try {
                Thread.yield();
                Thread.sleep(16);
            } catch (InterruptedException e) {
            }
        }
    }
}
