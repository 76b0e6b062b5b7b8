/*
 * Sorts a list in place. For each element it calls the public no-argument method named by
 * property, then compares the toString values of the results as text.
 */
package net.quatenex.szxy.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ObjectListSorter<E> {
  public void sortByProperty(List<E> list, final String property, final String order) {
    Collections.sort(list, new Comparator<E>() {
      @Override
      public int compare(E o1, E o2) {
        Method m1;
        Method m2;
        int result = 0;
        try {
          m1 = o1.getClass().getMethod(property);
          m2 = o2.getClass().getMethod(property);
          // Only the exact string "desc" reverses the order; null or any other value sorts
          // ascending. The comparison is lexicographic, so values 9 and 10 order as "10" before
          // "9".
          if (order != null && "desc".equals(order)) {
            result = m2.invoke(o2).toString().compareTo(m1.invoke(o1).toString());
          } else {
            result = m1.invoke(o1).toString().compareTo(m2.invoke(o2).toString());
          }

        } catch (NoSuchMethodException e) {
          System.out.println(e);
        } catch (IllegalAccessException e) {
          System.out.println(e);
        } catch (InvocationTargetException e) {
          System.out.println(e);
        }
        // When reflection throws one of the caught exceptions, result keeps its initial 0 and the
        // pair counts as equal.
        return result;

      }
    });
  }
}
