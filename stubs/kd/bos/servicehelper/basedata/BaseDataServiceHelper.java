// Stand-in for the host platform's BaseDataServiceHelper (kd.bos): base data usable by an organisation
// = created by it, by the root (0) or with no creating organisation (shared).
package kd.bos.servicehelper.basedata;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, long orgId) {
        return new QFilter("createorg", "is null", null).or(new QFilter("createorg.id", "in", Arrays.asList(0L, orgId)));
    }
}
