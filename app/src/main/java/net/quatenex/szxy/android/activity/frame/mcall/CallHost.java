/*
 * Interface with no methods; CallFragment casts its host activity to it.
 */
package net.quatenex.szxy.android.activity.frame.mcall;

public interface CallHost {
}
