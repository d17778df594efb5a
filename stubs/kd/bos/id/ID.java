// Stand-in for the host platform's ID (kd.bos): unique long ids from one process-wide sequence.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

    // starts far above small hand-made ids used when seeding data
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() << 10);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[Math.max(count, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }
}
