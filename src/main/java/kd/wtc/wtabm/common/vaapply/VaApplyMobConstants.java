/*
 * Constants of the mobile leave forms (implemented by VaApplyMobBusiness; it reads none of them).
 */
package kd.wtc.wtabm.common.vaapply;

public interface VaApplyMobConstants {
}
