// Stand-in for the time base services' BillResponse: small working replacement written from this module's callers.
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/** Result of a check or operation: flag, messages, payload, errors and warnings keyed by bill (or row) index. */
public class BillResponse {

    private boolean success = true;
    private List<String> message = new ArrayList<>();
    private Object data;
    private Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap = new HashMap<>();
    private boolean warningSuccess = true;
    private List<String> warnMessage = new ArrayList<>();
    private Map<Integer, List<ValidateErrorInfo>> warningInfo = new HashMap<>();

    public BillResponse() {
    }

    public BillResponse(boolean success, List<String> message, Object data) {
        this.success = success;
        setMessage(message);
        this.data = data;
    }

    public BillResponse(boolean success, List<String> message, Object data,
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap) {
        this(success, message, data);
        setValidateErrorInfoMap(validateErrorInfoMap);
    }

    public static BillResponse success() {
        return new BillResponse();
    }

    public static BillResponse success(Object data) {
        return new BillResponse(true, null, data);
    }

    public static BillResponse success(Object data, List<String> message) {
        return new BillResponse(true, message, data);
    }

    /** The first argument is the payload (callers also pass a code/title "" or null there). */
    public static BillResponse error(Object data, List<String> message) {
        return new BillResponse(false, message, data);
    }

    public static BillResponse error(Object data, List<String> message,
            Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap) {
        return new BillResponse(false, message, data, validateErrorInfoMap);
    }

    /** Success when msg is empty; otherwise a failure holding msg. */
    public static BillResponse emptyIsSuccess(String msg) {
        BillResponse response = new BillResponse();
        if (StringUtils.isNotEmpty(msg)) {
            response.setSuccess(false);
            response.getMessage().add(msg);
        }
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message == null ? new ArrayList<>() : message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Map<Integer, List<ValidateErrorInfo>> getValidateErrorInfoMap() {
        return validateErrorInfoMap;
    }

    public void setValidateErrorInfoMap(Map<Integer, List<ValidateErrorInfo>> validateErrorInfoMap) {
        this.validateErrorInfoMap = validateErrorInfoMap == null ? new HashMap<>() : validateErrorInfoMap;
    }

    public boolean isWarningSuccess() {
        return warningSuccess;
    }

    public void setWarningSuccess(boolean warningSuccess) {
        this.warningSuccess = warningSuccess;
    }

    public List<String> getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(List<String> warnMessage) {
        this.warnMessage = warnMessage == null ? new ArrayList<>() : warnMessage;
    }

    public Map<Integer, List<ValidateErrorInfo>> getWarningInfo() {
        return warningInfo;
    }

    public void setWarningInfo(Map<Integer, List<ValidateErrorInfo>> warningInfo) {
        this.warningInfo = warningInfo == null ? new HashMap<>() : warningInfo;
    }

    @Override
    public String toString() {
        return "BillResponse{success=" + success + ", message=" + message + ", warnMessage=" + warnMessage
                + ", errors=" + validateErrorInfoMap + '}';
    }
}
