// Stand-in for the app's exchange server (the real one can't be had): runs it for a test run.
package exchange;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire as a listener: starts the exchange stand-in (on the settings' ports)
 * when the test run starts and stops it when the run ends. It runs in the test JVM's own class
 * loader, outside Robolectric's sandbox.
 */
public class ExchangeServerListener extends RunListener {
    private static ExchangeServer server;

    @Override
    public void testRunStarted(Description description) {
        synchronized (ExchangeServerListener.class) {
            if (server != null) return;
            try {
                server = ExchangeServer.start(ExchangeServer.httpPort(), ExchangeServer.socketPort());
            } catch (Exception e) {
                System.err.println("Exchange stand-in not started (is one already running?): " + e);
            }
        }
    }

    @Override
    public void testRunFinished(Result result) {
        synchronized (ExchangeServerListener.class) {
            if (server == null) return;
            server.stop();
            server = null;
        }
    }
}
