/*
 * Moves TCP sends off the caller's thread. sendTCP only enqueues, and one background thread takes
 * the objects and sends them in FIFO order. A disconnect interrupts that thread, which ends it for
 * good.
 */
package com.zenverex.netplay.kryo;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.util.concurrent.ArrayBlockingQueue;

public class ThreadedClient implements ISender {
	ArrayBlockingQueue<Object> jobs;
	Client client;
	int times = 0;
	long time = 0;
	public ThreadedClient(final Client client) {
		this.client = client;
		// add throws IllegalStateException once 10000 objects are waiting.
		jobs = new ArrayBlockingQueue<Object>(10000);
		final Thread sender = new Thread() {
			public void run() {
				while (true) {
					try {
						client.sendTCP(jobs.take());
					} catch (InterruptedException e) {
						// The thread is never restarted, so anything queued after a disconnect is
						// never sent.
						return;
					}
				}
			};
		};
		sender.start();
		client.addListener(new Listener() {
			public void disconnected(Connection connection) {
				sender.interrupt();
			}
		});
	}
	
	public void sendTCP(Object sent) {
		jobs.add(sent);
	}
}
