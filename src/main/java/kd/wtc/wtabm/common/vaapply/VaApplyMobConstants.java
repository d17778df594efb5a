/*
 * Keys of the mobile leave forms.
 */
package kd.wtc.wtabm.common.vaapply;

public interface VaApplyMobConstants {

    String MOB_VA_APPLY = "wtabm_vaapplymob";
    String MOB_VA_INFO = "wtabm_vainfomob";
}
