package de.galnorix.vjdbc.util;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class StreamCloser {
    private static Log _logger = LogFactory.getLog(StreamCloser.class);

    private StreamCloser() {
    }

    /**
     * Closes the stream, if there is one; a failure is only logged.
     */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                _logger.warn("Closing stream failed", e);
            }
        }
    }
}
