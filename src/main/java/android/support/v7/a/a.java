package android.support.v7.a;

public final class a {

    public static final class a_2 {
        /**
         * The index constants are positions in the RecyclerView array, so reordering that array
         * shifts them; spanCount 3 reads its fourth entry.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130771975, 2130771976, 2130771977, 2130771978};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }

}
