/*
 * Implements the Player lifecycle as a numeric state machine: 0 is closed, and 100, 200, 300 and
 * 400 are the other states, starting at 100. Subclasses supply the doPrefetch, doStart, doPlay,
 * doStop, doDeallocate and doClose hooks. Every public transition goes through setState, which
 * picks hooks from the old and new state and rolls the state back if one fails. close, load and
 * start notify listeners by event name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaPlayerBase implements Player {
    private List listeners = new ArrayList();
    private int state = 100;
    /**
     * setLoopCount rejects only 0, so negative counts are accepted.
     */
    protected int loopCount = 1;

    /**
     * Setting the current state again does nothing, and leaving state 0 always throws. The state
     * is assigned before the hooks run. For example, 100→400 runs doPrefetch, doStart, doPlay;
     * 400→100 runs doDeallocate then doStop; a move to 0 runs only doClose.
     */
    private final void setState(int newState) throws MediaException {
        int oldState = this.state;
        if (newState != oldState) {
            if (oldState == 0) {
                throw new MediaException("Player is closed");
            }
            this.state = newState;
            try {
                switch (newState) {
                    case 0:
                        doClose();
                        return;
                    case 100:
                        switch (oldState) {
                            case 200:
                                doStop();
                                return;
                            case 300:
                                doStop();
                                return;
                            case 400:
                                doDeallocate();
                                doStop();
                                return;
                            default:
                                return;
                        }
                    case 200:
                        switch (oldState) {
                            case 100:
                                doPrefetch();
                                return;
                            case 300:
                                doStop();
                                return;
                            case 400:
                                doDeallocate();
                                doStop();
                                return;
                            default:
                                return;
                        }
                    case 300:
                        switch (oldState) {
                            case 100:
                                doPrefetch();
                                doStart();
                                return;
                            case 200:
                                doStart();
                                return;
                            case 400:
                                doDeallocate();
                                return;
                            default:
                                return;
                        }
                    case 400:
                        switch (oldState) {
                            case 100:
                                doPrefetch();
                                doStart();
                                doPlay();
                                return;
                            case 200:
                                doStart();
                                doPlay();
                                return;
                            case 300:
                                doPlay();
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            } catch (Exception e) {
                // Any hook failure keeps the old state and reaches the caller as a MediaException
                // that carries only the message.
                this.state = oldState;
                throw new MediaException(e.getMessage());
            }
        }
    }

    /**
     * Failures are printed, not thrown, and "closed" is sent only on success. A second close is a
     * no-op transition, so listeners hear "closed" again.
     */
    @Override
    public final void close() {
        try {
            setState(0);
            notifyListeners("closed");
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    @Override
    public void setLoopCount(int count) {
        if (count == 0) {
            throw new IllegalArgumentException("Cannot loop 0 times");
        }
        this.loopCount = count;
    }

    protected void notifyListeners(String event) {
        // Each listener is called in list order with null as the third argument.
        for (EventListener listener : (List<EventListener>) this.listeners) {
            listener.onEvent(this, event, null);
        }
    }

    @Override
    public final void load() throws MediaException {
        // Same transition as begin, followed by a "stopped" event.
        setState(300);
        notifyListeners("stopped");
    }

    protected abstract void doClose();

    @Override
    public Control getControl(String controlType) {
        return null;
    }

    @Override
    public final void release() {
        try {
            if (this.state == 300) {
                setState(200);
            } else {
                setState(100);
            }
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    @Override
    public final void begin() throws MediaException {
        setState(300);
    }

    protected abstract void doPrefetch();

    protected abstract void doStart();

    protected abstract void doStop();

    @Override
    public final void pause() throws MediaException {
        setState(200);
    }

    @Override
    public final void start() throws MediaException {
        // "started" is sent only if the transition did not throw.
        setState(400);
        notifyListeners("started");
    }

    protected abstract void doPlay();

    protected abstract void doDeallocate();
}
