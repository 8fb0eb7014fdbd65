/*
 * Declares a Kotlin declaration container that adds a string accessor and a predicate over any
 * object.
 */
package Q2;

public interface b_2 extends kotlin.reflect.KDeclarationContainer {
    String a();

    boolean b(Object p0);
}
