// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.oracle.common.io;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A DataInput over a BufferSequence; reading leaves the sequence's buffers untouched.
 */
public class BufferSequenceInputStream
        extends DataInputStream
    {
    /**
     * Construct a stream that reads the sequence from its start.
     *
     * @param bufseq  the sequence
     */
    public BufferSequenceInputStream(BufferSequence bufseq)
        {
        super(new BuffersInput(bufseq));
        }

    // ----- inner class: BuffersInput --------------------------------------

    /**
     * Reads across duplicates of the sequence's buffers.
     */
    private static class BuffersInput
            extends InputStream
        {
        BuffersInput(BufferSequence bufseq)
            {
            int c = bufseq.getBufferCount();
            f_abuf = new ByteBuffer[c];
            for (int i = 0; i < c; i++)
                {
                f_abuf[i] = bufseq.getBuffer(i).duplicate();
                }
            }

        @Override
        public int read()
            {
            ByteBuffer buf = current();
            return buf == null ? -1 : buf.get() & 0xFF;
            }

        @Override
        public int read(byte[] ab, int of, int cb)
            {
            ByteBuffer buf = current();
            if (buf == null)
                {
                return cb == 0 ? 0 : -1;
                }
            cb = Math.min(cb, buf.remaining());
            buf.get(ab, of, cb);
            return cb;
            }

        /**
         * @return the first buffer with bytes left, or null at the end
         */
        private ByteBuffer current()
            {
            while (m_i < f_abuf.length && !f_abuf[m_i].hasRemaining())
                {
                m_i++;
                }
            return m_i < f_abuf.length ? f_abuf[m_i] : null;
            }

        private final ByteBuffer[] f_abuf;

        private int m_i;
        }
    }
