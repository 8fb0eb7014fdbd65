/*
 * A marker type that joins Kotlin's callable and function interfaces and adds no members.
 */
package Q2;

public interface d_2 extends kotlin.reflect.KCallable, kotlin.Function {}
