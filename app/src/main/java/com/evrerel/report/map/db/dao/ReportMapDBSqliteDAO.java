/*
 * Maps plain objects to SQLite rows by reflection. Each declared field of the bean's class is a
 * column of the same name, read and written through its get or set method. The table comes from
 * the class's TableName annotation and the key from fields marked PrimaryKeyID. Writes go through
 * buildContentValues, key-based calls through buildPrimaryKeyWhere, and every read fills objects
 * through fillObject, so values stored as text, such as dates, are parsed back from their string
 * form. All calls share the one database handle given to the constructor.
 */
package com.evrerel.report.map.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evrerel.report.map.db.annotation.PrimaryKeyID;
import com.evrerel.report.map.db.annotation.TableName;
import com.evrerel.report.map.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportMapDBSqliteDAO {
    // 2 时用 replace 写入，其它值用 insert
    private int conflictType = 2;
    private SQLiteDatabase database;

    public ReportMapDBSqliteDAO(SQLiteDatabase database) {
        super();
        this.database = database;
    }

    /**
     * Builds the column map from each non-transient field that has a getter; fields without one
     * are skipped. With the flag true, null values are left out, so an update keeps those columns
     * as they are and an insert lets them take their defaults. With the flag false, null String
     * and boxed numeric values are put as null. Types with no branch here, such as double or
     * boolean, are stored as toString() text, so a Double 1.5 becomes "1.5". Reflection errors are
     * rethrown as RuntimeException.
     */
    private ContentValues buildContentValues(Object bean, boolean checkAnntation) {
        ContentValues result = new ContentValues();
        try {
            Class<? extends Object> clazz = bean.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (isTransient(field)) {
                    // 不参与数据表映射
                    continue;
                }
                Method getter = findGetter(clazz, field);
                if (getter != null) {
                    Object value = getter.invoke(bean);
                    if (checkAnntation) {
                        if (value != null) {
                            String name = field.getName();
                            Class<?> type = field.getType();
                            if (type == String.class) {
                                result.put(name, (String) value);
                            } else if (type == int.class || type == Integer.class) {
                                result.put(name, (Integer) value);
                            } else if (type == float.class || type == Float.class) {
                                result.put(name, (Float) value);
                            } else if (type == long.class || type == Long.class) {
                                result.put(name, (Long) value);
                            } else if (type == Date.class) {
                                // Dates are written as text in the same pattern that parseDate
                                // reads.
                                result.put(name, formatDate((Date) value));
                            } else {
                                result.put(name, value.toString());
                            }
                        }
                    } else {
                        String name = field.getName();
                        Class<?> type = field.getType();
                        if (type == String.class) {
                            result.put(name, (String) value);
                        } else if (type == int.class || type == Integer.class) {
                            result.put(name, (Integer) value);
                        } else if (type == float.class || type == Float.class) {
                            result.put(name, (Float) value);
                        } else if (type == long.class || type == Long.class) {
                            result.put(name, (Long) value);
                        } else if (type == Date.class) {
                            result.put(name, formatDate((Date) value));
                        } else {
                            result.put(name, value.toString());
                        }
                    }
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * 从查询结果游标中填充对象实例.
     * 
     * @param cursor
     *            查询出来的结果集游标
     * @param bean
     *            填充对象的原型实例
     * @return
     */
    private Object fillObject(Cursor cursor, Object bean) {
        try {
            Class<? extends Object> clazz = bean.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // getColumnIndex gives -1 for a column not in the result, as when queryByCondition
                // selects only some columns, so that field keeps its current value.
                int cindex = cursor.getColumnIndex(field.getName());
                if (cindex < 0)
                    continue;
                Method setter = findSetter(clazz, field);
                if (setter == null)
                    continue;
                // 获取字段值
                String cvalue = cursor.getString(cindex);
                if (cursor.isNull(cindex)) {
                    cvalue = null;
                }

                // 设置字段值，数值字段遇到 NULL 列时拆箱抛出异常
                Class<?> ftype = field.getType();
                if (ftype == String.class) {
                    setter.invoke(bean, cvalue);
                } else if (ftype == int.class || ftype == Integer.class) {
                    setter.invoke(bean, cvalue == null ? (Integer) null : Integer.parseInt(cvalue));
                } else if (ftype == float.class || ftype == Float.class) {
                    setter.invoke(bean, cvalue == null ? (Float) null : Float.parseFloat(cvalue));
                } else if (ftype == double.class || ftype == Double.class) {
                    setter.invoke(bean, cvalue == null ? (Double) null : Double.parseDouble(cvalue));
                } else if (ftype == long.class || ftype == Long.class) {
                    setter.invoke(bean, cvalue == null ? (Long) null : Long.parseLong(cvalue));
                } else if (ftype == Date.class) {
                    // A date string that fails to parse is logged by parseDate, and the field is
                    // set to null.
                    setter.invoke(bean, cvalue == null ? null : parseDate(cvalue));
                } else {
                    setter.invoke(bean, cvalue);
                }
            }
            return bean;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private String formatDate(Date d) {
        // A new formatter is made on each call; a null date gives null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return d != null ? df.format(d) : null;
    }

    private Method findGetter(Class<?> clazz, Field field) {
        Method result = null;
        String name = field.getName();
        // Only the first letter is capitalised, so field reportId gives getReportId.
        // getDeclaredMethod finds only no-argument methods declared on the bean's own class, so
        // inherited getters and isX names are not found and the field is skipped.
        name = "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
        try {
            result = clazz.getDeclaredMethod(name);
        } catch (NoSuchMethodException e) {
            Log.e("", "Method: " + name + " not found.");
        }
        return result;
    }

    private boolean isPrimaryKey(Field field) {
        return field.getAnnotation(PrimaryKeyID.class) != null;
    }

    private Object[] buildPrimaryKeyWhere(Object bean) {
        // Element 0 is the WHERE clause and element 1 its String[] arguments, in declared-field
        // order.
        Object[] result = new Object[2];
        List<String> params = new ArrayList<String>();
        try {
            String where = null;
            Class<?> clazz = bean.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (!isPrimaryKey(field))
                    continue;
                Method getter = findGetter(clazz, field);
                if (getter == null)
                    continue;
                Object value = getter.invoke(bean);
                if (value == null) {
                    throw new RuntimeException("Primary key: " + field.getName()
                            + " must not be null");
                }
                String strv = value.toString();
                // Keys id and type holding 7 and "a" give where "id=? AND type=?" and params
                // ["7","a"]; every key value is bound as text.
                if (where == null) {
                    where = field.getName() + "=?";
                } else {
                    where += " AND " + field.getName() + "=?";
                }
                params.add(strv);
            }

            // A class with no PrimaryKeyID field that has a getter cannot be addressed by key, so
            // delete, update and load all stop here.
            if (where == null) {
                throw new RuntimeException("Primary key not found!");
            }

            result[0] = where;
            result[1] = params.toArray(new String[params.size()]);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private String getTableName(Object bean) {
        // The bean class must carry TableName, because every public operation reads it.
        TableName tn = bean.getClass().getAnnotation(TableName.class);
        return tn.name();
    }

    private Method findSetter(Class<? extends Object> clazz, Field field) {
        Method result = null;
        String name = field.getName();
        name = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
        try {
            // The setter must take exactly the field's type, so setCount(Integer) does not match
            // an int field.
            result = clazz.getDeclaredMethod(name, field.getType());
        } catch (NoSuchMethodException e) {
            Log.e("", "Method: " + name + " not found.");
        }
        return result;
    }

    private boolean isTransient(Field field) {
        return field.getAnnotation(Transient.class) != null;
    }

    private Date parseDate(String datestr) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        if (datestr != null) {
            try {
                d = df.parse(datestr);
            } catch (ParseException e) {
                Log.e("", "解析时间错误: " + datestr, e);
            }
        }
        return d;
    }

    public int delete(Object bean) {
        // Returns the number of rows removed, or 0 when no row matches the key.
        Object[] setting = buildPrimaryKeyWhere(bean);
        return database.delete(getTableName(bean), (String) setting[0], (String[]) setting[1]);
    }

    public int getConflictType() {
        return conflictType;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return database;
    }

    public Object insert(Object bean, boolean checkAnnotation) {
        ContentValues values = buildContentValues(bean, checkAnnotation);
        // The lookup runs before writing. If a row with this key exists, nothing is written and
        // bean is returned overwritten with the stored values. values was captured above, before
        // that overwrite.
        Object result = loadByPrimaryKey(bean);
        if (result == null) {
            long retval = -1l;
            if (conflictType == 2) {
                // replace removes any row that clashes on a unique constraint and then writes
                // values. Both calls return the new row id, or -1 on error.
                retval = database.replace(getTableName(bean), null, values);
            } else {
                retval = database.insert(getTableName(bean), null, values);
            }
            // On a failed write, result stays null, the same value returned when no stored row was
            // found.
            if (retval >= 0) {
                result = bean;
            }
        }
        return result;
    }

    public List loadAll(Object bean, String orderBy) {
        List result = new ArrayList();
        // All columns with no filter; orderBy is passed straight through as the ORDER BY text, and
        // null leaves the order to SQLite.
        Cursor cursor = database.query(getTableName(bean), null, null, null, null, null, orderBy);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor. Any failure in the loop
                // is logged, and the rows gathered so far are returned.
                Object obj = bean.getClass().newInstance();
                fillObject(cursor, obj);
                result.add(obj);
            }
        } catch (Exception e) {
            Log.e("", "loadAll Exception-->" + e, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public Object loadByPrimaryKey(Object bean) {
        Object result = null;
        // Errors building the key still propagate. Errors while reading propagate as well; null
        // means no matching row, which insert treats as no existing row.
        Object[] setting = buildPrimaryKeyWhere(bean);
        Cursor cursor = database.query(getTableName(bean), null, (String) setting[0],
                (String[]) setting[1], null, null, null);
        try {
            // Only the first matching row is used, and it is filled into the caller's bean itself,
            // so the returned object is bean.
            if (cursor.moveToNext()) {
                result = fillObject(cursor, bean);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public Object queryByPosition(Object bean, int position) {
        Object result = null;
        // No ORDER BY is given, so position counts rows from 0 in whatever order SQLite returns
        // them.
        Cursor cursor = database.query(getTableName(bean), null, null, null, null, null, null);
        try {
            // moveToPosition is false for a negative or too-large position, which gives null.
            // Exceptions while filling are swallowed and also give null, though bean may then be
            // partly filled.
            if (cursor.moveToPosition(position)) {
                result = fillObject(cursor, bean);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return result;
    }

    public void setConflictType(int conflictType) {
        this.conflictType = conflictType;
    }

    public int updateByPrimaryKey(Object bean, boolean checkAnnotation) {
        // Key fields are also in values, so the key columns are written again with the same
        // values. The return is the number of rows changed.
        ContentValues values = buildContentValues(bean, checkAnnotation);
        Object[] setting = buildPrimaryKeyWhere(bean);
        return database.update(getTableName(bean), values, (String) setting[0], (String[]) setting[1]);
    }

    /**
     * 按条件查询，每行填充一个与原型同类的新对象
     */
    public List queryByCondition(Object bean, String[] selects, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        List result = new ArrayList();
        // selects limits the columns, and fields with no selected column keep the values set by
        // their constructor. selection uses ? placeholders filled from selectionArgs.
        Cursor cursor = database.query(getTableName(bean), selects, selection, selectionArgs,
                groupBy, having, orderBy);
        try {
            // Errors while building objects are logged, and the list built so far is returned.
            while (cursor != null && cursor.moveToNext()) {
                Object obj = bean.getClass().newInstance();
                fillObject(cursor, obj);
                result.add(obj);
            }
        } catch (Exception e) {
            Log.e("", "queryByCondition Exception-->" + e, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
