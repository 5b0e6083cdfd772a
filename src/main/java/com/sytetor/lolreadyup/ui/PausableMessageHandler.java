package com.sytetor.lolreadyup.ui;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Message handler that can intercept messages and queue them for later, faking a "pause"
 * in processing.
 */
public abstract class PausableMessageHandler extends Handler {

    private boolean paused;
    /**
     * Copies of messages taken while paused, in arrival order. resume() drains it from the front,
     * so the order is kept.
     */
    final Vector<Message> pendingMessages = new Vector<Message>();

    /**
     * Resume paused processing of messages. This will flush any queued messages.
     */
    public final void resume() {
        paused = false;
        while (pendingMessages.size() > 0) {
            Message next = pendingMessages.elementAt(0);
            pendingMessages.removeElementAt(0);
            // Re-sent rather than handled here, so each message passes through handleMessage
            // again. It is queued again if pause() is called before it is dispatched.
            sendMessage(next);
        }
    }

    /**
     * Pause message processing (ie, queue all messages).
     */
    public final void pause() {
        paused = true;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!paused) {
            handleQueued(msg);
        } else {
            // While paused, messages that shouldQueue rejects are dropped, not deferred.
            if (shouldQueue(msg)) {
                Message copy = new Message();
                // The looper recycles msg once this method returns, so a copy is stored instead of
                // the original.
                copy.copyFrom(msg);

                pendingMessages.add(copy);
            }
        }
    }

    /**
     * Implement to handle actual message processing.
     *
     * @param message The message.
     */
    protected abstract void handleQueued(Message message);

    /**
     * True if message should be queued, false if should be ignored. Implement to filter queued
     * messages.
     *
     * @param message The message candidate.
     */
    protected abstract boolean shouldQueue(Message message);
}
