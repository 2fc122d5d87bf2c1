package org.brirolor.samplebroker;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to each of its streams; a null stream is skipped.
 */
public class MultiOutputStream extends OutputStream
{
	private OutputStream[] streams;

	public MultiOutputStream (OutputStream... streams)
	{
		this.streams = streams;
	}

	@Override
	public void write (int b) throws IOException
	{
		for (OutputStream stream : streams)
			if (stream != null)
				stream.write(b);
	}

	@Override
	public void write (byte[] b, int off, int len) throws IOException
	{
		for (OutputStream stream : streams)
			if (stream != null)
				stream.write(b, off, len);
	}

	@Override
	public void flush () throws IOException
	{
		for (OutputStream stream : streams)
			if (stream != null)
				stream.flush();
	}
}
