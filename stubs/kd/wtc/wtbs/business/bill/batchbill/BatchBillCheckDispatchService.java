// Stand-in for the time base services' BatchBillCheckDispatchService: chunks the bills and calls the named check service per chunk.
package kd.wtc.wtbs.business.bill.batchbill;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

public abstract class BatchBillCheckDispatchService {

    /** classpath file mapping a service name to its implementation class: ServiceName=fully.qualified.ImplClass */
    public static final String SERVICE_MAPPING = "microservices.properties";

    private int chunkSize = 200;

    public List<DynamicObject> getCheckBillDys() {
        return new ArrayList<>();
    }

    protected abstract BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys);

    /**
     * Calls serviceName.methodName(vo) for each chunk of getCheckBillDys() and merges the results.
     * A KDBizException of the service is rethrown as a KDBizException with the same message (cause = the original);
     * any other failure is thrown as an IllegalStateException.
     */
    protected BatchBillCheckResult invokeCheckService(String serviceName, String methodName) {
        Object service = createService(serviceName);
        Method method = findMethod(service.getClass(), methodName);
        List<DynamicObject> bills = getCheckBillDys();
        BatchBillCheckResult result = new BatchBillCheckResult();
        if (bills == null || bills.isEmpty()) {
            return result;
        }
        for (int from = 0; from < bills.size(); from += chunkSize) {
            List<DynamicObject> chunk = new ArrayList<>(bills.subList(from, Math.min(bills.size(), from + chunkSize)));
            BatchBillCheckVo vo = assembleBatchBillCheckVo(chunk);
            Object chunkResult;
            try {
                chunkResult = method.invoke(service, vo);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof KDBizException) {
                    throw new KDBizException(cause.getMessage(), cause);
                }
                throw new IllegalStateException(serviceName + "." + methodName + " failed", cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(serviceName + "." + methodName + " not accessible", e);
            }
            result.merge((BatchBillCheckResult) chunkResult);
        }
        return result;
    }

    private static Object createService(String serviceName) {
        Properties mapping = new Properties();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = BatchBillCheckDispatchService.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(SERVICE_MAPPING)) {
            if (in != null) {
                mapping.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SERVICE_MAPPING, e);
        }
        String className = mapping.getProperty(serviceName);
        if (className == null) {
            throw new IllegalStateException("no implementation of service " + serviceName + " in " + SERVICE_MAPPING);
        }
        try {
            return Class.forName(className.trim(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + className, e);
        }
    }

    private static Method findMethod(Class<?> type, String methodName) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(BatchBillCheckVo.class)) {
                return method;
            }
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new IllegalStateException("service " + type.getName() + " has no method " + methodName);
    }
}
