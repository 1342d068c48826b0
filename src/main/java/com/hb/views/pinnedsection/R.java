package com.hb.views.pinnedsection;

public final class R {

    public static final class id {
        public static final int textView1 = 0x7f070042;
    }

    public static final class layout {
        public static final int header = 0x7f03001e;
    }
}
