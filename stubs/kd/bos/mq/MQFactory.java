// Stand-in for the host platform's MQFactory (kd.bos): in-memory queues; published messages are kept per queue,
// in order, and read with getPublished(queue).
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private final Map<String, List<Object>> queues = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    /** The live list of messages published to the queue (callers may clear it). */
    public List<Object> getPublished(String queue) {
        return queues.computeIfAbsent(queue, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        List<Object> messages = getPublished(queue);
        return new MessagePublisher() {

            private boolean closed;

            @Override
            public void publishInDbTranscation(String messageRegion, Object message) {
                if (closed) {
                    throw new IllegalStateException("publisher of queue " + queue + " is closed");
                }
                messages.add(message);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
