/*
 * Wraps the WLAN game SDK's packet send and receive calls as Java byte streams. The input stream
 * reads packets of up to 500 bytes into a buffer, serves reads from it and fetches another packet
 * when it is drained. The output stream gathers up to 500 bytes and sends them as one packet when
 * full or on flush. close only sets a flag that ends the receive loop and stops send attempts; the
 * SDK instance stays open.
 */
package com.zenverex.emu.common;

import com.CG.WlanGame.WlanGameSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WlanGameStream
{

	public static class WlanGameInputStream extends InputStream
	{
		WlanGameSDK instance;
		private boolean isClosed=false;
		byte[] data = new byte[500];
		ByteBuffer readBuffer;
		public WlanGameInputStream(WlanGameSDK instance)
		{
			this.instance = instance;
		}
		private void receive() throws IOException
		{
			int read = 0;
			// Polls while the SDK returns 0 and the stream is open; a negative count, or a close
			// during polling, ends in IOException.
			while (read == 0 && !isClosed)
				read = instance
						.ReadGameData(data, data.length, 200);
			if (read <= 0)
				throw new IOException();
			else
				readBuffer = ByteBuffer.wrap(data, 0, read);
		}

		private boolean depleted()
		{
			return (readBuffer == null || !readBuffer.hasRemaining());
		}

		@Override
		public int read(byte buffer[], int byteOffset, int byteCount)
				throws IOException
		{
			if (depleted())
			{
				receive();
			}
			// Fills all of byteCount by recursing into new packets rather than returning a short
			// count: asking for 10 with 4 buffered copies 4 bytes and then reads 6 more.
			int read = Math.min(byteCount, readBuffer.remaining());
			readBuffer.get(buffer, byteOffset, read);
			if (byteCount > read)
			{
				read += read(buffer, byteOffset + read, byteCount - read);
			}
			return read;
		}

		@Override
		public int read() throws IOException
		{
			if (depleted())
			{
				receive();
			}
			// The mask keeps results in 0 to 255.
			return readBuffer.get() & 0xFF;
		}

		@Override
		public void close() throws IOException
		{
			super.close();
			isClosed=true;
		}
	}

	public static class WlanGameOutputStream extends OutputStream
	{
		int wrote = 0;
		boolean isClosed=false;
		WlanGameSDK instance;
		ByteBuffer writeBuffer = ByteBuffer.allocate(500);

		public WlanGameOutputStream(WlanGameSDK instance)
		{
			this.instance = instance;
		}

		@Override
		public void write(int oneByte) throws IOException
		{
			// A full buffer is flushed first; if that flush failed, the buffer is still full and
			// the write throws.
			if (!writeBuffer.hasRemaining())
			{
				flush();
			}
			if (!writeBuffer.hasRemaining())
			{
				throw new IOException();
			}
			writeBuffer.put((byte) oneByte);
			wrote += 1;
			// A write that fills the buffer sends it at once, so 500 bytes go out without an
			// explicit flush.
			if (!writeBuffer.hasRemaining())
			{
				flush();
			}

		}

		@Override
		public void flush()
		{
			int tries = 0;
			boolean ok = false;
			// Makes at most 4 attempts. The buffer is kept if all of them fail, so that
			// data is retried on a later flush.
			while (!isClosed && !ok && (tries++) <= 3)
				ok = instance.sendGameData2(writeBuffer.array(),
						writeBuffer.position());
			// Only a successful send clears the buffer. The Buffer cast keeps the clear call
			// linking on runtimes where ByteBuffer overrides clear with a covariant return type.
			if (ok)
			{
				((Buffer) writeBuffer).clear();
				wrote = 0;
			}
		}

		@Override
		public void close() throws IOException
		{
			super.close();
			isClosed=true;
		}
	}
}
