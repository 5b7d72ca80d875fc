package communication;

import AllUrls.AllUrls;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Holds the socket to the exchange server's live data. Splashscreen makes it and opens it; other
 * screens emit "send_request" and listen to "response" on it.
 */
public class SocketHandler {

    public Socket socket;

    public void createConnection() throws Exception {
        socket = IO.socket(AllUrls.socketUrl);
        socket.connect();
    }
}
