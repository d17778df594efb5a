// Stand-in for the host platform's CodeRuleServiceHelper (kd.bos): bill numbers in sequence per entity.
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> SEQUENCES = new ConcurrentHashMap<>();

    public static String getNumber(String entity, DynamicObject record, String orgId) {
        long next = SEQUENCES.computeIfAbsent(entity, k -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entity.toUpperCase(), next);
    }
}
