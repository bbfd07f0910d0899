// Stand-in for the messenger client's network callbacks (not the client): one the client may
// give a request; the server stand-in calls none of them.
package org.telegram.tgnet;

public interface WriteToSocketDelegate {
    void run();
}
