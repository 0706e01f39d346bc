package e;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * Each write method returns a d_2, so calls can be chained. It can also be passed anywhere a
 * WritableByteChannel is expected.
 */
public interface d_2 extends okio.Sink, WritableByteChannel {
    long a(okio.Source p0) throws IOException;

    okio.Buffer a();

    d_2 a(long p0) throws IOException;

    d_2 a(String p0) throws IOException;

    d_2 a(String p0, int p1, int p2) throws IOException;

    d_2 b() throws IOException;

    d_2 b(okio.ByteString p0) throws IOException;

    @Override
    void flush() throws IOException;

    d_2 g(long p0) throws IOException;

    d_2 i() throws IOException;

    d_2 write(byte[] p0) throws IOException;

    d_2 write(byte[] p0, int p1, int p2) throws IOException;

    d_2 writeByte(int p0) throws IOException;

    d_2 writeInt(int p0) throws IOException;

    d_2 writeShort(int p0) throws IOException;
}
