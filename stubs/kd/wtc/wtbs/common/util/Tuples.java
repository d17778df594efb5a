// Stand-in for the time base services' Tuples: pairs with public items.
package kd.wtc.wtbs.common.util;

public class Tuples {

    public static class Tuple2<A, B> {

        public final A item1;
        public final B item2;

        public Tuple2(A item1, B item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ")";
        }
    }
}
