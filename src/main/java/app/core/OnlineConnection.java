/*
 * Posts a form through FormPoster and reads the whole reply as text. The text is written into the
 * caller's buffer through a counting stream, and a Reply is returned with the status code and the
 * buffer's text. post is synchronized, so one connection handles one post at a time.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Form posts to the online scan service. The reply is copied into a buffer and its size
 * counted.
 */
public final class OnlineConnection {
    public boolean closed;
    public long bytesReceived;
    private final FormPoster poster = new FormPoster();

    synchronized RemoteScanner.Reply post(URL url, Map<String, String> form, OutputStream buffer) throws IOException {
        // Cleared at the start of every post.
        closed = false;
        HttpURLConnection connection = poster.post(url, form);
        int code = connection.getResponseCode();
        CountingOutputStream counter = new CountingOutputStream(buffer);
        // Codes of 400 and above are read from the error stream, because getInputStream throws for
        // them.
        counter.write(StreamUtils.readString(code < 400 ? connection.getInputStream()
                : connection.getErrorStream()).getBytes("UTF-8"));
        // Adds up across posts; nothing here resets it.
        bytesReceived += counter.bytesWritten;
        return new RemoteScanner.Reply(code, buffer.toString());
    }

    public void close() {
        poster.disconnect();
    }
}
