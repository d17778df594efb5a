// Stand-in for the SDK's VaTypeRenamePlugin extension point (interface only; customers implement it).
package kd.sdk.wtc.wtabm.business.quota;

public interface VaTypeRenamePlugin {

    /** May change the type name, hide the quota or cancel the rename. */
    void onRenameVaTypeName(OnRenameVaTypeEvent event);
}
