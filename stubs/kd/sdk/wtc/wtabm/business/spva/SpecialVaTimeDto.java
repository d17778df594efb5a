// Stand-in for the SDK's SpecialVaTimeDto: small working replacement written from this module's callers.
package kd.sdk.wtc.wtabm.business.spva;

import java.time.LocalDateTime;

/** A leave period (start, end). */
public class SpecialVaTimeDto {

    private final LocalDateTime startDateTime;
    private final LocalDateTime endDateTime;

    public SpecialVaTimeDto(LocalDateTime startDateTime, LocalDateTime endDateTime) {
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
    }

    public LocalDateTime getStartDateTime() {
        return startDateTime;
    }

    public LocalDateTime getEndDateTime() {
        return endDateTime;
    }

    @Override
    public String toString() {
        return "SpecialVaTimeDto{" + startDateTime + " ~ " + endDateTime + '}';
    }
}
