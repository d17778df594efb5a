/*
 * One leave row handed between the bill page and the leave-row editor. It travels Base64-serialized
 * in show parameters and page caches, so everything in it serializes.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * A plain bean with no checks in its setters; the pages copy values in and out of it by getter and
 * setter.
 */
public class VaInfoVo implements Serializable {

    /**
     * Values are Java-serialized into caches, so changing this id or a field's type makes
     * previously stored Base64 values fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private int rowIndex;
    private String billStyle;
    private long attPersonId;
    /**
     * Boid of the attendance file, the key VaSDKCheckParams uses to index file versions.
     */
    private long attFileBoid;
    private long parentBillId;
    private long entryParentId;
    private long vacationType;
    private String vacationName;
    private String vaMethod;
    private Date startDate;
    private Date endDate;
    private Date ownDate;
    private String startMethod;
    private String endMethod;
    private String unit;
    /**
     * The amount fields start at BigDecimal.ZERO so arithmetic on a fresh instance has a value;
     * their setters store whatever is passed, null included.
     */
    private BigDecimal applyTime = BigDecimal.ZERO;
    private BigDecimal entryVaTimeDay = BigDecimal.ZERO;
    private BigDecimal entryVaTimeHour = BigDecimal.ZERO;
    private BigDecimal entryValidTimeDay = BigDecimal.ZERO;
    private BigDecimal entryValidTimeHour = BigDecimal.ZERO;
    private String entryReason;
    /**
     * Boxed Boolean defaulting to FALSE; setDisposable(null) stores null, so getDisposable can
     * then return null.
     */
    private Boolean disposable = Boolean.FALSE;
    private boolean notLeave;
    private String specialVaType;
    /**
     * Kept non-null: it starts at 0L and the setter maps null to 0L, so unboxing the getter's
     * result does not throw.
     */
    private Long specialVaMethod = 0L;
    private String vaLactationTimeStorageJson;
    /**
     * Both lists start empty; their setters store the given reference as is, so a null passed in
     * replaces the empty list.
     */
    private List<VaDetailPreviewVo> detailList = new ArrayList<>();
    private List<VaNonQtApplyCache> nonQtApplyCaches = new ArrayList<>();
    /**
     * Because the whole object is Java-serialized, this field and every element of the two lists
     * must be Serializable as well; VaNonQtApplyCache is.
     */
    private BillApplyTimeResult timeResult;
    /**
     * Kept as text so that only a String has to serialize here; encoding and decoding are left to
     * the callers.
     */
    private String dynamicObjectBase64;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public String getBillStyle() {
        return billStyle;
    }

    public void setBillStyle(String billStyle) {
        this.billStyle = billStyle;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getEntryParentId() {
        return entryParentId;
    }

    public void setEntryParentId(long entryParentId) {
        this.entryParentId = entryParentId;
    }

    public long getVacationType() {
        return vacationType;
    }

    public void setVacationType(long vacationType) {
        this.vacationType = vacationType;
    }

    /**
     * There is no matching getter, so vacationName does not appear in the JSON that toString
     * produces.
     */
    public void setVacationName(String vacationName) {
        this.vacationName = vacationName;
    }

    public String getVaMethod() {
        return vaMethod;
    }

    public void setVaMethod(String vaMethod) {
        this.vaMethod = vaMethod;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(BigDecimal applyTime) {
        this.applyTime = applyTime;
    }

    public BigDecimal getEntryVaTimeDay() {
        return entryVaTimeDay;
    }

    public void setEntryVaTimeDay(BigDecimal entryVaTimeDay) {
        this.entryVaTimeDay = entryVaTimeDay;
    }

    public BigDecimal getEntryVaTimeHour() {
        return entryVaTimeHour;
    }

    public void setEntryVaTimeHour(BigDecimal entryVaTimeHour) {
        this.entryVaTimeHour = entryVaTimeHour;
    }

    public BigDecimal getEntryValidTimeDay() {
        return entryValidTimeDay;
    }

    public void setEntryValidTimeDay(BigDecimal entryValidTimeDay) {
        this.entryValidTimeDay = entryValidTimeDay;
    }

    public BigDecimal getEntryValidTimeHour() {
        return entryValidTimeHour;
    }

    public void setEntryValidTimeHour(BigDecimal entryValidTimeHour) {
        this.entryValidTimeHour = entryValidTimeHour;
    }

    public String getEntryReason() {
        return entryReason;
    }

    public void setEntryReason(String entryReason) {
        this.entryReason = entryReason;
    }

    public Boolean getDisposable() {
        return disposable;
    }

    public void setDisposable(Boolean disposable) {
        this.disposable = disposable;
    }

    public boolean getNotLeave() {
        return notLeave;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public void setSpecialVaType(String specialVaType) {
        this.specialVaType = specialVaType;
    }

    /** Special (breast-day) method id; 0 = none. */
    public Long getSpecialVaMethod() {
        return specialVaMethod;
    }

    public void setSpecialVaMethod(Long specialVaMethod) {
        // Maps null to 0L so that 0 stays the single value for no special method.
        this.specialVaMethod = specialVaMethod == null ? 0L : specialVaMethod;
    }

    public String getVaLactationTimeStorageJson() {
        return vaLactationTimeStorageJson;
    }

    public void setVaLactationTimeStorageJson(String vaLactationTimeStorageJson) {
        this.vaLactationTimeStorageJson = vaLactationTimeStorageJson;
    }

    public List<VaDetailPreviewVo> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<VaDetailPreviewVo> detailList) {
        this.detailList = detailList;
    }

    public List<VaNonQtApplyCache> getNonQtApplyCaches() {
        return nonQtApplyCaches;
    }

    public void setNonQtApplyCaches(List<VaNonQtApplyCache> nonQtApplyCaches) {
        this.nonQtApplyCaches = nonQtApplyCaches;
    }

    public BillApplyTimeResult getTimeResult() {
        return timeResult;
    }

    public void setTimeResult(BillApplyTimeResult timeResult) {
        this.timeResult = timeResult;
    }

    public String getDynamicObjectBase64() {
        return dynamicObjectBase64;
    }

    public void setDynamicObjectBase64(String dynamicObjectBase64) {
        this.dynamicObjectBase64 = dynamicObjectBase64;
    }

    @Override
    public String toString() {
        // fastjson builds the text from the public getters, so only properties that have a getter
        // appear in it.
        return JSON.toJSONString(this);
    }
}
