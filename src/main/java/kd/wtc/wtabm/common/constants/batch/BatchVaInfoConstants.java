/*
 * Keys of the batch leave bill and of the leave bills it creates.
 */
package kd.wtc.wtabm.common.constants.batch;

public interface BatchVaInfoConstants {

    /** Leave bill entity the batch rows become. */
    String VA_BILL_ENTITY = "wtabm_vaapply";
    /** Head field of a stored leave bill: id of the batch bill it came from (0 if none). */
    String VA_BATCH_PARENT_ID = "batchparentid";
}
