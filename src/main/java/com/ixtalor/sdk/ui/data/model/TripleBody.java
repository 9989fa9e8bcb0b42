package com.ixtalor.sdk.ui.data.model;

/**
 * 三元组，用法同 android.util.Pair
 */
public class TripleBody<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public TripleBody(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> TripleBody<A, B, C> create(A a, B b, C c) {
        return new TripleBody<>(a, b, c);
    }
}
