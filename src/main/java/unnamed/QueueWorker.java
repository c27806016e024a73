package unnamed;

/**
 * Drains the owner's pending events until the owner reports initialized. Each pass handles at most
 * one event, delaying it by its priority in milliseconds. It idles 25 ms when the queue is empty
 * and another 500 ms while the owner is inactive.
 */
class QueueWorker implements Runnable {
	final EventCanvas owner;

	QueueWorker(EventCanvas owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		while (!((EventCanvas)owner).initialized) {
			ChannelState key = null;
			// Removal is done under the queue's lock.
			synchronized (((EventCanvas)owner).pendingEvents) {
				if (((EventCanvas)owner).pendingEvents.size() > 0) {
					key = (ChannelState)((EventCanvas)owner).pendingEvents.remove(0);
				}
			}
			if (key != null) {
				try {
					Thread.sleep(key.priority);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (key.looping) 
					owner.keyEvent(key.volume);
				else 
					owner.dispatchKey(key.volume);
			}
			if (((EventCanvas)owner).pendingEvents.size() == 0) {
				Thread.yield();
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!((EventCanvas)owner).active)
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
