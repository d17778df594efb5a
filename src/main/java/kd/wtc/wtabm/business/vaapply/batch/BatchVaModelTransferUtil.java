/*
 * Builds unsaved "wtabm_vaapply" leave bills from a batch leave record, one bill per batch entry
 * row. transferToVaApply gives every bill the same header times, methods and vacation type, and
 * adds exactly one entry row through createBillEntryDyn. transferBatchVaEntryToVaApply copies
 * per-row data instead: times, bill number and statuses come from each batch entry, and each
 * "subentryentity" row becomes one bill entry row. That method can also skip one row or keep only
 * one row by index. Both call BatchVaApplyService.INSTANCE.fillEntryId before reading entries, and
 * each bill's id is copied from its batch entry's "id".
 */
package kd.wtc.wtabm.business.vaapply.batch;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;

public class BatchVaModelTransferUtil implements BatchVaInfoConstants{
    private static final Log LOG = LogFactory.getLog(BatchVaModelTransferUtil.class);

    public static List<DynamicObject> transferToVaApply(DynamicObject batchVaInfo) {
        // Runs before the entries are read, because each bill's id is copied from the batch
        // entry's "id" field below.
        BatchVaApplyService.INSTANCE.fillEntryId(batchVaInfo);

        LOG.info("【批量休假】【休假信息】【确定】分录转换为休假单据DYN开始。");
        String startMethod = batchVaInfo.getString("startmethod");
        String endMethod = batchVaInfo.getString("endmethod");

        Date startDate = batchVaInfo.getDate("startdate");
        Date endDate   = batchVaInfo.getDate("enddate");

        StartTimeVo startTimeVo = new StartTimeVo(startDate,startMethod);
        EndTimeVo endTimeVo = new EndTimeVo(endDate,endMethod);

        // The two JSON strings are built once and shared by every bill, since all rows use the
        // same header dates and methods.
        String startDateStr = JSON.toJSONString(startTimeVo);
        String endDateStr = JSON.toJSONString(endTimeVo);

        DynamicObjectCollection attFileEntries = batchVaInfo.getDynamicObjectCollection("entryentity");
        List<DynamicObject> dynList = WTCCollections.modifiableList();

        DynamicObjectType billMET = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        boolean isChangeBill = batchVaInfo.getBoolean("ischangebill");
        long parentId = batchVaInfo.getLong("parentid");
        boolean isFromDB=batchVaInfo.getBoolean("isfromdb");
        // One new id is generated per entry, up front. ids[index] becomes the id of that bill's
        // single entry row, while the bill itself reuses the batch entry's id. With no entries,
        // zero ids are made and an empty list is returned.
        long[] ids = ID.genLongIds(attFileEntries.size());
        for (int index = 0; index < attFileEntries.size(); index++){
            DynamicObject attFileEntry = attFileEntries.get(index);
            DynamicObject attFileDyn = attFileEntry.getDynamicObject("attfilebasef7");

            //休假单据
            DynamicObject billDyn = new DynamicObject(billMET);
            // Copies the batch's "isfromdb" flag into the new bill's entity state, so every bill
            // in the list carries the same from-database state.
            billDyn.getDataEntityState().setFromDatabase(isFromDB);
            //休假时间
            billDyn.set("startdatestr", startDateStr);
            billDyn.set("enddatestr", endDateStr);
            // The bill range uses the start and end values that the time objects derive from date
            // plus method. The raw header dates go only to the entry row in createBillEntryDyn.
            billDyn.set("startdate", startTimeVo.getMinStartDateTime());
            billDyn.set("enddate", endTimeVo.getMaxEndDateTime());

            //单据id
            billDyn.set("id", attFileEntry.get("id"));

            //基础
            billDyn.set("org",batchVaInfo.getDynamicObject("org"));
            billDyn.set("personid",attFileEntry.get("personid"));
            billDyn.set("attfile",attFileEntry.get("attfile"));
            billDyn.set("attfilebasef7",attFileDyn);
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
            // Bills built here always start with audit and bill status "A".
            // transferBatchVaEntryToVaApply copies the batch's statuses instead.
            billDyn.set("auditstatus","A");
            billDyn.set("billstatus","A");
            billDyn.set("isneedhand",false);
            billDyn.set("ischange",isChangeBill);
            billDyn.set("parentid",parentId);
            //分录
            createBillEntryDyn(billDyn,batchVaInfo,ids[index]);
            dynList.add(billDyn);
        }
        return dynList;
    }
    /**
     * 批量休假转休假单据
     * @param batchVaBill
     */
    public static List<DynamicObject> transferBatchVaEntryToVaApply(DynamicObject batchVaBill,int editIndex,int changeIndex){
        BatchVaApplyService.INSTANCE.fillEntryId(batchVaBill);

        // Whether the batch itself was loaded from the database decides the from-database state of
        // every bill built below.
        boolean isEdit = batchVaBill.getDataEntityState().getFromDatabase();
        DynamicObjectCollection vaInfoEntryColl = batchVaBill.getDynamicObjectCollection("entryentity");
        //实体元数据
        MainEntityType billMET = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        //休假单据列表
        List<DynamicObject> dynList = WTCCollections.modifiableList();
        //是否变更单
        boolean isChangeBill = batchVaBill.getBoolean("ischangebill");
        //遍历分录列表
        for (int index = 0; index < vaInfoEntryColl.size(); index++) {
            //跳过编辑删除的那一行分录数据
            //editIndex为-1表示不是编辑删除，否则是编辑删除
            if (index == editIndex){
                // An editIndex of -1 never matches, so no row is skipped. Example with 4 entries,
                // editIndex 2 and changeIndex -1: bills are built for rows 0, 1 and 3.
                continue;
            }
            //changeIndex为-1则根据editIndex判断，否则根据changeIndex判断
            //changeIndex为-1表示是编辑状态且不是编辑删除，否则是非编辑的状态
            if (changeIndex >= 0){
                // With changeIndex 1, only row 1 becomes a bill. If editIndex is also 1, that row
                // was already skipped and the list comes back empty.
                if (index != changeIndex){
                    continue;
                }
            }
            //休假信息分录挨个取数据，在休假单据的分录自由度分录填充数据，自由度分录和休假信息分录之间是1对多的关系
            DynamicObject vaInfoEntryDy = vaInfoEntryColl.get(index);
            //构造休假单据数据
            DynamicObject billDyn = new DynamicObject(billMET);
            //先将休假信息分录中的分录id赋值给休假单据中的分录id
            long entryId = vaInfoEntryDy.getLong("id");
            // The bill id equals the batch entry id, so the same entry yields the same bill id on
            // every call.
            billDyn.set("id",entryId);
            //判断是否是从数据库中获取的数据，直接引用属性值
            billDyn.getDataEntityState().setFromDatabase(isEdit);
            //单据编号
            String billNo = vaInfoEntryDy.getString("entrybillno");
            // An empty entry bill number falls back to the header "billno". Several bills from one
            // batch can therefore share that number.
            if (HRStringUtils.isEmpty(billNo)){
                billNo = batchVaBill.getString("billno");
            }
            billDyn.set("billno",billNo);
            //开始时间
            billDyn.set("startdatestr",vaInfoEntryDy.get("startdatestr"));
            //结束时间
            billDyn.set("enddatestr",vaInfoEntryDy.get("enddatestr"));
            //开始时间
            billDyn.set("startdate",vaInfoEntryDy.get("startdate"));
            //结束时间
            billDyn.set("enddate",vaInfoEntryDy.get("enddate"));
            //申请日期
            billDyn.set("applytime",vaInfoEntryDy.get("applytime"));
            //考勤单位
            billDyn.set("unit",vaInfoEntryDy.get("unit"));
            //基础信息
            billDyn.set("org",batchVaBill.getDynamicObject("org"));
            //休假员工
            billDyn.set("personid",vaInfoEntryDy.get("personid"));
            //员工编号
            billDyn.set("attfile",vaInfoEntryDy.get("attfile"));
            //任职信息
            billDyn.set("attfilebasef7",vaInfoEntryDy.getDynamicObject("attfilebasef7"));
            //申请方式
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
            //单据状态：审批状态 与 业务状态
            billDyn.set("auditstatus",batchVaBill.get("auditstatus"));
            // Statuses are copied from the batch header rather than fixed, so the bills follow the
            // batch's current state.
            billDyn.set("billstatus",batchVaBill.get("billstatus"));
            //是否需要人工处理，默认否
            billDyn.set("isneedhand",false);
            //是否变更单
            billDyn.set("ischange",isChangeBill);
            //休假父单据id
            billDyn.set("parentid",vaInfoEntryDy.getLong("entryparent"));
            //遍历自由度分录，填充数据
            DynamicObjectCollection vaBillEntryColl = billDyn.getDynamicObjectCollection("entryentity");
            // Rows map one to one. Each "subentryentity" row becomes one bill entry row, with seq
            // numbered from 1 in sub-row order; a batch entry with no sub-rows gives a bill with
            // no entry rows.
            DynamicObjectCollection subEntryColl = vaInfoEntryDy.getDynamicObjectCollection("subentryentity");
            for (int subIndex = 0; subIndex < subEntryColl.size(); subIndex++) {
                DynamicObject batchVaSubEntry = subEntryColl.get(subIndex);
                // addNew appends to the bill's own entry collection, so rows keep the order of the
                // sub-entries.
                DynamicObject vaBillEntry = vaBillEntryColl.addNew();

                //分录id
                vaBillEntry.set("id",batchVaSubEntry.get("id"));
                //行序号
                vaBillEntry.set("seq",subIndex+1);
                //休假类型
                vaBillEntry.set("entryvacationtype",batchVaSubEntry.get("entryvacationtype"));
                //休假方式（开始）
                vaBillEntry.set("entrystartmethod",batchVaSubEntry.get("entrystartmethod"));
                //休假方式（结束）
                vaBillEntry.set("entryendmethod",batchVaSubEntry.get("entryendmethod"));
                //休假开始时间
                vaBillEntry.set("entrystartdate",batchVaSubEntry.get("entrystartdate"));
                //休假结束时间
                vaBillEntry.set("entryenddate",batchVaSubEntry.get("entryenddate"));
                //拥有者的日期
                vaBillEntry.set("owndate",batchVaSubEntry.get("owndate"));
                //休假父分录id
                vaBillEntry.set("entryparentid",batchVaSubEntry.get("entryparentid"));
                //考勤单位
                vaBillEntry.set("entryunit",batchVaSubEntry.get("entryunit"));
                //实际休假时长（天）
                vaBillEntry.set("entryvatimeday",batchVaSubEntry.get("entryvatimeday"));
                //实际休假时长（小时）
                vaBillEntry.set("entryvatimehour",batchVaSubEntry.get("entryvatimehour"));
                //可销假
                vaBillEntry.set("isdisposable",batchVaSubEntry.get("isdisposable"));
            }
            //是否不休假
            billDyn.set("isnotleave",vaInfoEntryDy.get("isnotleave"));

            //汇总休假信息分录中所有数据到dynList用于保存
            dynList.add(billDyn);
        }
        // Bills come back in entry order, leaving out rows removed by editIndex or changeIndex.
        return dynList;
    }

    /**
     * Always appends exactly one row with seq 1, filled from the batch header's vacation type,
     * methods and dates, using the id supplied by the caller.
     */
    private static void createBillEntryDyn(DynamicObject billDy, DynamicObject batchVaInfo, long entryId) {
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");

        //基础信息
        DynamicObject vaType = batchVaInfo.getDynamicObject("vacationtype");
        String startMethod = batchVaInfo.getString("startmethod");
        String endMethod = batchVaInfo.getString("endmethod");

        Date startDate = batchVaInfo.getDate("startdate");
        Date endDate = batchVaInfo.getDate("enddate");

        DynamicObject newRow = entries.addNew();
        newRow.set("id", entryId);
        newRow.set("entryvacationtype", vaType);
        newRow.set("entrystartmethod",
                startMethod);
        newRow.set("entryendmethod", endMethod);
        newRow.set("seq", 1);
        //休假时间，拥有者日期取结束日期
        newRow.set("entrystartdate", startDate);
        newRow.set("entryenddate", endDate);
        newRow.set("owndate", endDate);
        //父分录id
        newRow.set("entryparentid",batchVaInfo.get("entryparentid"));
    }
}
