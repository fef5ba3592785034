package com.cyveria.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Performs the items added to it one after another, in order, on a thread of its own.
 */
public abstract class QueueThread<T> implements Runnable {
	private final BlockingQueue<T> queue = new LinkedBlockingQueue<T>();
	private Thread thread;
	private volatile boolean running = true;

	/** starts the thread; a subclass calls it once it is set up */
	protected void start(String name) {
		thread = new Thread(this, name);
		thread.start();
	}

	protected void add(T item) {
		queue.add(item);
	}

	protected abstract void perform(T item);

	public void run() {
		while (running) {
			T item;
			try {
				item = queue.take();
			} catch (InterruptedException e) {
				break;
			}
			try {
				perform(item);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** ends the thread; items not yet performed are dropped */
	public void stop() {
		running = false;
		thread.interrupt();
	}
}
