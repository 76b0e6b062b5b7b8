/*
 * Watches the SMS inbox and, on each change, fills an EditText with a four-digit code taken from
 * the newest unread message of one fixed sender. onChange queries the inbox, reads the body of the
 * first row and passes it to extractCode. extractCode scans the body for isolated four-digit runs
 * and keeps the last one.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {
  private Activity activity;
  private Cursor cursor = null;
  private EditText editText;

  public SmsObserver(Handler handler, Activity displayActivity, EditText editText) {
    super(handler);
    this.activity = displayActivity;
    this.editText = editText;
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    // Rows are sorted by descending _id, so the first row after moveToNext is the most recent
    // unread match.
    cursor =
        activity.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" },
            " address = ? and read=?", new String[] { "10657061", "0" }, "_id desc");
    if (cursor != null && cursor.getCount() > 0) {
      ContentValues values = new ContentValues();
      values.put("read", "1");
      cursor.moveToNext();
      int smsbodyColumn = cursor.getColumnIndex("body");
      String smsBody = cursor.getString(smsbodyColumn);
      editText.setText(extractCode(smsBody));
    }
    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * 从字符串中截取连续4位数字 用于从短信中获取动态密码
   * 
   * @param str
   *            短信内容
   * @return 截取得到的最后一组4位数字
   */
  public static String extractCode(String str) {
		// The lookarounds reject runs that touch other digits. In "code 1234, ref 567890 5678"
		// only 1234 and 5678 match, and 5678 is returned. With no match the initial empty value is
		// returned.
		Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{4})(?![0-9])");
    Matcher m = continuousNumberPattern.matcher(str);
    String dynamicPassword = "";
    while (m.find()) {
      System.out.print(m.group());
      dynamicPassword = m.group();
    }
    return dynamicPassword;
  }
}
