// Stand-in for the host platform's DB (kd.bos): global id generation.
package kd.bos.db;

import kd.bos.id.ID;

public class DB {

    public static long genGlobalLongId() {
        return ID.genLongId();
    }
}
