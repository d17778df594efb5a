// Stand-in for the time base services' Tuples: pairs with public items (the host platform's Tuple).
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.Tuple;

public class Tuples {

    public static class Tuple2<A, B> extends Tuple<A, B> {

        private static final long serialVersionUID = 1L;

        public Tuple2(A item1, B item2) {
            super(item1, item2);
        }
    }
}
