/*
 * Fires the leave bill's extension points through the plugin proxy and returns their events.
 */
package kd.wtc.wtabm.business.vaapply;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.quota.VaTypeRenamePlugin;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.wtc.wtabm.business.ext.VaApplyOverlapCheckPlugin;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * Each call builds a fresh event, lets the registered plugins change it through invokeReplace and
 * returns it. Callers read the plugins' decisions from the returned event.
 */
public class VaApplyExtHelper {

    private VaApplyExtHelper() {
    }

    /** Overlap-check event after every registered plugin saw it; never null. */
    public static OnCheckVaApplyOverlapEvent onCalVaRepeat() {
        // The event is created before the plugins run, so the method returns an event even when no
        // plugin changes it.
        OnCheckVaApplyOverlapEvent event = new OnCheckVaApplyOverlapEvent();
        WTCPluginProxyFactory.create(VaApplyOverlapCheckPlugin.class, VaApplyOverlapCheckPlugin.class.getName())
                .invokeReplace(plugin -> plugin.onCheckVaApplyOverlap(event));
        return event;
    }

    /**
     * Runs the leave-type rename plugins on the type's label (default: name + quota text). The
     * type is loaded by id when not given. Null when no plugin is registered.
     */
    public static OnRenameVaTypeEvent onRenameVaTypeEvent(DynamicObject vaTypeDy, long vaTypeId, String formId,
                                                          VaQuotaResInfo quotaInfo) {
        WTCPluginProxy<VaTypeRenamePlugin> proxy = WTCPluginProxyFactory.create(VaTypeRenamePlugin.class,
                VaTypeRenamePlugin.class.getName());
        // This is checked before any loading or formatting, so without plugins the leave type is
        // never queried.
        if (!proxy.hasPlugin()) {
            return null;
        }
        DynamicObject vaType = vaTypeDy;
        // Loading happens only when no object is passed and the id is non-zero. If both are
        // missing, vaType stays null and the label's name part is "".
        if (vaType == null && vaTypeId != 0L) {
            vaType = new HRBaseServiceHelper("wtbd_vacationtype").loadSingle(vaTypeId);
        }
        String remainTime = quotaInfo == null ? null : quotaInfo.getRemainTime();
        String unit = quotaInfo == null ? null : quotaInfo.getUnit();
        String unitName = quotaInfo == null ? null : quotaInfo.getUnitName();
        OnRenameVaTypeEvent event = new OnRenameVaTypeEvent(formId, vaType, remainTime, unit, unitName);
        String quotaStr = quotaInfo == null ? null : quotaInfo.getQuotaStr();
        // A formatted quota text is built only when none is given but a remaining time exists. For
        // example, remainTime "16" with unit name "h" puts "16h" into the quota format.
        if (StringUtils.isEmpty(quotaStr) && remainTime != null) {
            quotaStr = MessageFormat.format(WTCBaseKDString.getQuotaFmt(), remainTime + StringUtils.defaultString(unitName));
        }
        String name = vaType == null ? "" : StringUtils.defaultString(vaType.getString("name"));
        // The default label is set before the plugins run, so each plugin sees it and may replace
        // it.
        event.overrideVaTypeName(name + StringUtils.defaultString(quotaStr));
        proxy.invokeReplace(plugin -> plugin.onRenameVaTypeName(event));
        return event;
    }
}
