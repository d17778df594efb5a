// Stand-in for the host platform's MessagePublisher (kd.bos): publishes messages to one queue.
package kd.bos.mq;

public interface MessagePublisher {

    void publishInDbTranscation(String region, Object message);

    void close();
}
