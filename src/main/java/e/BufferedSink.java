package e;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/**
 * Each write method returns a BufferedSink, so calls can be chained. It can also be passed anywhere a
 * WritableByteChannel is expected.
 */
public interface BufferedSink extends okio.Sink, WritableByteChannel {
    long writeAll(okio.Source source) throws IOException;

    okio.Buffer buffer();

    BufferedSink a(long v) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    BufferedSink writeUtf8(String string, int beginIndex, int endIndex) throws IOException;

    BufferedSink b() throws IOException;

    BufferedSink write(okio.ByteString byteString) throws IOException;

    @Override
    void flush() throws IOException;

    BufferedSink g(long v) throws IOException;

    BufferedSink i() throws IOException;

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink writeShort(int s) throws IOException;
}
