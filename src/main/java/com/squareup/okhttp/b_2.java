/*
 * Implements Sink over one of three targets selected by mode, with o and p holding different
 * objects for each. In mode 0, o is the delegate sink and p the owner passed to the constructor.
 * In mode 1, p is the async timeout and o the inner b_2. In mode 2, o is the timeout and p the
 * output stream. Every Sink method branches on mode, and callers choose the mode by choosing a
 * constructor.
 */
package com.squareup.okhttp;

import java.io.IOException;
import java.io.OutputStream;

import c3.ConstructorMarker;
import q7.AsyncTimeout;
import q7.Buffer;
import q7.SegmentPool;
import q7.Sink;
import q7.SinkTimeout;
import q7.Timeout;
import q7.Util;

/**
 * Sink with three modes selected by {@code mode}: 0 forwards to a delegate sink,
 * 1 wraps another sink in an async timeout, 2 writes to an output stream.
 */
public final class b_2 implements Sink {
    /**
     * Set only by the constructors; each branch below casts o and p to the types its constructor
     * stored, so changing mode afterwards breaks those casts.
     */
    public int mode;
    public final Object p;
    public final Object o;

    public b_2(Timeout timeout, OutputStream out) {
        mode = 2;
        this.o = timeout;
        p = out;
    }

    @Override
    public final Timeout timeout() {
        switch (mode) {
            case 0:
                return ((Sink) o).timeout();
            case 1:
                // In this mode the async timeout itself serves as the sink's timeout.
                return (SinkTimeout) p;
            default:
                return (Timeout) o;
        }
    }

    @Override
    public final void close() throws IOException {
        switch (mode) {
            case 0:
                ((Sink) o).close();
                return;
            case 1:
                {
                    // The inner close runs between enter and exit; an IOException is passed
                    // through timeout.exit(e) before it is thrown, any throwable leads to
                    // exit(false), and only a normal return reaches exit(true).
                    AsyncTimeout timeout = (SinkTimeout) p;
                    timeout.enter();
                    try {
                        try {
                            ((b_2) o).close();
                        } catch (IOException e) {
                            throw timeout.exit(e);
                        }
                    } catch (Throwable e) {
                        timeout.exit(false);
                        throw e;
                    }
                    timeout.exit(true);
                    return;
                }
            default:
                ((OutputStream) p).close();
                return;
        }
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        switch (mode) {
            case 0:
                ((Sink) o).write(source, byteCount);
                return;
            case 1:
                {
                    // Same enter and exit bracket as close, here around the inner write.
                    AsyncTimeout timeout = (SinkTimeout) p;
                    timeout.enter();
                    try {
                        try {
                            ((b_2) o).write(source, byteCount);
                        } catch (IOException e) {
                            throw timeout.exit(e);
                        }
                    } catch (Throwable e) {
                        timeout.exit(false);
                        throw e;
                    }
                    timeout.exit(true);
                    return;
                }
            default:
                // Rejects a byteCount larger than the bytes held in the source before anything is
                // written.
                Util.checkOffsetAndCount(source.size, 0L, byteCount);
                // Copy segment by segment into the stream, recycling drained segments
                while (byteCount > 0L) {
                    ((Timeout) o).throwIfReached();
                    com.google.firebase.messaging.p_2 segment = source.head;
                    // Copies at most byteCount bytes and at most the gap between the head
                    // segment's b and a. Example: with byteCount 10 and a head segment where a is
                    // 0 and b is 6, 6 bytes are written, the segment is drained and recycled, and
                    // the loop then takes the remaining 4 bytes from the next segment.
                    int toCopy = (int) Math.min(byteCount, segment.b - segment.a);
                    ((OutputStream) p).write((byte[]) segment.c, segment.a, toCopy);
                    int position = segment.a += toCopy;
                    long copied = toCopy;
                    byteCount -= copied;
                    source.size -= copied;
                    // A drained head segment is unlinked before it is recycled, so the buffer
                    // never keeps a pointer to a pooled segment.
                    if (position == segment.b) {
                        source.head = segment.f();
                        SegmentPool.INSTANCE.recycle(segment);
                    }
                }
                return;
        }
    }

    @Override
    public void flush() throws IOException {
        switch (mode) {
            case 0:
                ((Sink) o).flush();
                return;
            case 1:
                {
                    // Same enter and exit bracket as close, here around the inner flush.
                    AsyncTimeout timeout = (SinkTimeout) p;
                    timeout.enter();
                    try {
                        try {
                            ((b_2) o).flush();
                        } catch (IOException e) {
                            throw timeout.exit(e);
                        }
                    } catch (Throwable e) {
                        timeout.exit(false);
                        throw e;
                    }
                    timeout.exit(true);
                    return;
                }
            default:
                ((OutputStream) p).flush();
                return;
        }
    }

    @Override
    public final String toString() {
        switch (mode) {
            case 0:
                return getClass().getSimpleName() + "(" + ((Sink) o).toString() + ")";
            case 1:
                return "AsyncTimeout.sink(" + o + ")";
            default:
                return "sink(" + p + ")";
        }
    }

    public b_2(SinkTimeout timeout, b_2 sink) {
        mode = 1;
        p = timeout;
        this.o = sink;
    }

    public b_2(c_2 owner, Sink delegate, ConstructorMarker marker) {
        mode = 0;
        p = owner;
        // A null delegate fails here rather than at the first write, flush or close.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.o = delegate;
    }
}
