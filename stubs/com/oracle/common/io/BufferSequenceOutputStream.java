// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

/**
 * A DataOutput whose bytes become a BufferSequence backed by a BufferManager's buffer.
 */
public class BufferSequenceOutputStream
        extends DataOutputStream
    {
    /**
     * Construct a stream taking its buffer from manager.
     *
     * @param manager  the buffer manager
     */
    public BufferSequenceOutputStream(BufferManager manager)
        {
        super(new ByteArrayOutputStream());
        f_manager = manager;
        }

    /**
     * @return a sequence holding the bytes written so far
     */
    public BufferSequence toBufferSequence()
        {
        byte[]     ab  = ((ByteArrayOutputStream) out).toByteArray();
        ByteBuffer buf = f_manager.acquire(ab.length);
        buf.put(ab).flip();
        return new SingleBufferSequence(f_manager, buf);
        }

    // ----- inner class: SingleBufferSequence ------------------------------

    /**
     * A sequence of one buffer.
     */
    private static class SingleBufferSequence
            implements BufferSequence
        {
        SingleBufferSequence(BufferManager manager, ByteBuffer buf)
            {
            f_manager = manager;
            m_buf     = buf;
            f_cb      = buf.remaining();
            }

        /**
         * Still valid after dispose: a bus may deliver the receipt (and the sender dispose the
         * sequence) before send returns to a caller that then asks for the length.
         */
        @Override
        public long getLength()
            {
            return f_cb;
            }

        @Override
        public int getBufferCount()
            {
            return 1;
            }

        @Override
        public ByteBuffer getBuffer(int i)
            {
            if (i != 0)
                {
                throw new IndexOutOfBoundsException(String.valueOf(i));
                }
            return m_buf;
            }

        @Override
        public synchronized void dispose()
            {
            if (m_buf != null)
                {
                f_manager.release(m_buf);
                m_buf = null;
                }
            }

        private final BufferManager f_manager;

        private ByteBuffer m_buf;

        private final long f_cb;
        }

    // ----- data members ---------------------------------------------------

    /**
     * The manager the buffer comes from.
     */
    private final BufferManager f_manager;
    }
