/*
 * Stand-in for the shrunk RxJava 2 name the code calls (the served RxJava has no such name):
 * io.reactivex.c.f is Consumer (accept -> a).
 */
package io.reactivex.c;

public interface f<T> {

    void a(T t) throws Exception;
}
