/*
 * Unbounded FIFO that hands messages between threads; dequeue blocks until one is queued.
 */
package se.dravavia.tesapp.managers.bluetooth;

import java.util.Vector;

public final class MessageQueue {
  private Vector messages = new Vector();

  public final synchronized void enqueue(Message message) {
    this.messages.add(message);
    this.notifyAll();
  }

  public final synchronized Message dequeue() {
    while (this.messages.size() == 0) {
      try {
        // An interrupt is swallowed and waiting resumes, so dequeue returns only with a message.
        this.wait();
      } catch (InterruptedException e) {
      }
    }

    Message msg = (Message) this.messages.firstElement();
    this.messages.remove(0);
    return msg;
  }
}
