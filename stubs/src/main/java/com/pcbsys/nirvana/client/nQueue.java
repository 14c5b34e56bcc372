/*
 * Stand-in for the messaging client's queue handle (com.pcbsys.nirvana.client, served by no
 * registry): a session's view of a realm queue, to push events on and to read them with a
 * transactional reader.
 */
package com.pcbsys.nirvana.client;

import java.util.Collections;
import java.util.List;

public class nQueue {

    private final nSession session;
    private final String name;

    nQueue(nSession session, String name) {
        this.session = session;
        this.name = name;
    }

    public void push(nConsumeEvent event) throws nSessionNotConnectedException, nMaxBufferSizeExceededException {
        publish(Collections.singletonList(event));
    }

    public nQueueAsyncTransactionReader createAsyncTransactionalReader(nQueueReaderContext context) throws nSessionNotConnectedException, nIllegalArgumentException {
        session.checkConnected();
        nQueueAsyncTransactionReader reader = new nQueueAsyncTransactionReader(session, name, context);
        session.readers.add(reader);
        reader.resume();
        return reader;
    }

    void publish(List<nConsumeEvent> events) throws nSessionNotConnectedException, nMaxBufferSizeExceededException {
        session.checkConnected();
        for (nConsumeEvent event : events) {
            if (event.getEventData().length > session.getServerMaxBufferSize()) {
                throw new nMaxBufferSizeExceededException("Event of " + event.getEventData().length + " bytes exceeds the realm's buffer of " + session.getServerMaxBufferSize());
            }
        }
        String error = session.request("publish", o -> {
            o.writeUTF(name);
            o.writeInt(events.size());
            for (nConsumeEvent event : events) {
                event.write(o);
            }
        });
        if (error != null) {
            throw new nSessionNotConnectedException(error);
        }
    }

    String getName() {
        return name;
    }
}
