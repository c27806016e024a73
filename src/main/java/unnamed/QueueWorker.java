package unnamed;

/**
 * Drains the owner's pending events until the owner reports initialized. Each pass handles at most
 * one event, after waiting its delay in milliseconds. It idles 25 ms when the queue is empty
 * and another 500 ms while the owner is inactive.
 */
class QueueWorker implements Runnable {
	final EventCanvas owner;

	QueueWorker(EventCanvas owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		while (!owner.initialized) {
			ChannelState key = null;
			// Removal is done under the queue's lock.
			synchronized (owner.pendingEvents) {
				if (owner.pendingEvents.size() > 0) {
					key = (ChannelState)owner.pendingEvents.remove(0);
				}
			}
			if (key != null) {
				try {
					Thread.sleep(key.delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (key.pressed) 
					owner.onKeyPressed(key.keyCode);
				else 
					owner.dispatchKey(key.keyCode);
			}
			if (owner.pendingEvents.size() == 0) {
				Thread.yield();
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!owner.active)
			{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

	}
}
