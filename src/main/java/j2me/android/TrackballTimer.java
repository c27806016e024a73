/*
 * Polls every 25 ms on its own thread and releases the trackball direction key the owner holds
 * once 150 ms pass without a new move. It reads and clears the owner's trackKey under the owner's
 * lock, the same lock onTrackballEvent holds, and keeps looping until stopped is set.
 */
package j2me.android;

class TrackballTimer implements Runnable {
    final J2MEProxy owner;
    TrackballTimer(J2MEProxy aOwner) {
            owner = aOwner;
    }
    volatile boolean stopped;
    @Override
    public void run() {
            while (!stopped) {
                    // The owner's lock keeps a trackball event from changing the key in between.
                    synchronized (owner) {
                            long elapsed = System.currentTimeMillis() - owner.lastTrackTime;

                            if (elapsed > 150 && owner.trackKey != 0) {
                                    if (owner.getEventCanvas() != null)
                                            owner.getEventCanvas().postKeyReleased(owner.trackKey, 0);
                                    owner.trackKey = 0;
                            }
                    }
                    try {
                            Thread.sleep(25);
                            Thread.yield();
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }
            }
    }
}
