// Stand-in for the time base services' third-party StopWatch: hands on to commons-lang3.
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch extends org.apache.commons.lang3.time.StopWatch {

    public static StopWatch createStarted() {
        StopWatch sw = new StopWatch();
        sw.start();
        return sw;
    }
}
