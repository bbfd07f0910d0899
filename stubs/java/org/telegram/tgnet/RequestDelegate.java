// Stand-in for the messenger client's network callback (not the client): gets a request's answer.
package org.telegram.tgnet;

public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
