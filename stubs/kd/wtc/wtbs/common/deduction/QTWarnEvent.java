// Stand-in for the time base services' QTWarnEvent: warnings a quota freeze raises, written from this module's callers.
package kd.wtc.wtbs.common.deduction;

public enum QTWarnEvent {
    /** A one-time (disposable) leave leaves quota behind that will lapse. */
    disposableExtraFreeze
}
