/*
 * Keeps a local SQLite copy of notices and of each card user's read and delete state, and merges
 * server notice lists into it. The notice table holds one row per notice text, the user table
 * holds one row per user id with its last update time, and the status table links a user to a
 * notice with a time and read/delete flags. The user id is read once at construction and scopes
 * the queries that filter on this.userId. syncNotices writes server data in; loadNotices and
 * getLatestNotice read it back by matching status rows to notice rows on noticeId in Java.
 */
package com.midario.zztong.hp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeDataHelper
{
  /**
   * Passed to the open helper; a value above the stored version makes SQLiteOpenHelper run
   * onUpgrade on the next open.
   */
  private static int DB_VERSION = 2;

  private static String DB_NAME = "midario.db";
  private NoticeDbOpenHelper dbHelper;
  private SQLiteDatabase database;
  /**
   * Card serial taken once in the constructor; status and user rows written through this instance
   * carry it, so a different card needs a new instance.
   */
  private String userId = null;

  /**
   * Opens the database at once, creating or upgrading it if needed, so construction does disk work
   * and the connection stays open until close().
   */
  public NoticeDataHelper(Context context)
  {
    this.dbHelper = new NoticeDbOpenHelper(context, DB_NAME, null, DB_VERSION);
    this.database = this.dbHelper.getWritableDatabase();
    this.userId = UploadStateManager.getCardSerial();
  }

  /**
   * Inserts a user row with an empty updateTime, which reads as not yet synced. No existence check
   * is made, so callers check hasUser first, as syncNotices does; the returned row id is -1 if the
   * insert fails.
   */
  public long addUser()
  {
    ContentValues cv = new ContentValues();
    cv.put("userId", this.userId);
    cv.put("updateTime", "");

    long insertInfo = this.database.insert("user", "_id", cv);
    Logger.error("NoticeDataHelper", new StringBuilder().append("--1SaveNoticeInfoInfo").append(insertInfo).toString());
    return insertInfo;
  }

  /**
   * Empties the notice table for every user, not just the current one, and returns the number of
   * rows removed.
   */
  public int deleteAllNotices() {
    int number = this.database.delete("notice", null, null);
    Logger.error("NoticeDataHelper", new StringBuilder().append("NoticeDataHelper删除Notice 表中的所有数据 number").append(number).append("---6").toString());
    return number;
  }

  /**
   * Inserts without checking for an existing noticeId; syncNotices calls hasNotice first and uses
   * updateNotice for known ids.
   */
  public long addNotice(NoticeInfo info)
  {
    ContentValues cv = new ContentValues();
    cv.put("noticeId", info.getNoticeId());
    cv.put("title", info.getTitle());
    cv.put("text", info.getText());

    long insertInfo = this.database.insert("notice", "_id", cv);
    Logger.error("NoticeDataHelper", new StringBuilder().append("--1addListNotices").append(insertInfo).toString());
    return insertInfo;
  }

  /**
   * Removes only the current user's status rows; the notice rows they point to stay.
   */
  public void deleteAllStatus()
  {
    int number = this.database.delete("status", "userId=?", new String[] { this.userId });
    Logger.error("NoticeDataHelper", "NoticeDataHelper删除Status 表中的所有数据 number" + number + "---");
  }

  /**
   * New status rows start unread and not deleted, with the server's time stored as text.
   */
  public long addStatus(NoticeInfo info)
  {
    ContentValues cv = new ContentValues();
    cv.put("userId", this.userId);
    cv.put("noticeId", info.getNoticeId());
    cv.put("time", info.getTime());
    cv.put("isRead", Integer.valueOf(0));
    cv.put("isDelete", Integer.valueOf(0));

    long insertInfo = this.database.insert("status", "_id", cv);
    Logger.error("NoticeDataHelper", new StringBuilder().append("--1addStatusInfo").append(insertInfo).toString());
    return insertInfo;
  }

  public boolean hasNotice(String noticeId)
  {
    String sql = "noticeId=?";
    String[] selectionArgs = new String[] { noticeId };
    Cursor cursor = this.database.query("notice", null, sql, selectionArgs, null, null, null);
    boolean result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  public boolean hasStatus(String noticeId)
  {
    String sql = "noticeId=? and userId=?";
    String[] selectionArgs = new String[] { noticeId, this.userId };
    Cursor cursor = this.database.query("status", null, sql, selectionArgs, null, null, null);
    boolean result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  /**
   * No ordering is given, so this is whichever notice row SQLite returns first; column 1 is
   * noticeId in the notice table's schema order. Returns null when the table is empty.
   */
  public String getFirstNoticeId()
  {
    Logger.error("NoticeDataHelper", "NoticeDataHelper判断是否有公告信息 --- 4");
    Cursor cursor = this.database.query("notice", null, null, null, null, null, null);
    String noticeId = null;
    if (cursor.moveToFirst()) {
      noticeId = cursor.getString(1);
    }
    cursor.close();
    return noticeId;
  }

  /**
   * Column 2 of the user table is updateTime. Returns null when no user row exists and an empty
   * string right after addUser or a clear; callers use TextUtils.isEmpty, so both read as not yet
   * synced.
   */
  public String getUserUpdateTime()
  {
    String sql = "userId=?";
    String[] selectionArgs = new String[] { this.userId };
    Cursor cursor = this.database.query("user", null, sql, selectionArgs, null, null, null);
    String updateTime = null;
    if (cursor.moveToFirst()) {
      updateTime = cursor.getString(2);
    }
    cursor.close();
    return updateTime;
  }

  /**
   * Searches the status rows of every user and returns column 1 (userId) of the first match, or
   * null when none exists.
   */
  public String getUserIdByNoticeId(String noticeId) {
    Logger.error("NoticeDataHelper", "NoticeDataHelper根据公告Id 在Status表获取 用户Id --- 5");

    String[] selectionArgs = new String[1];
    selectionArgs[0] = noticeId;
    Cursor cursor = this.database.query("status", null, "noticeId=?", selectionArgs, null, null, null);
    String userId = null;
    if (cursor.moveToFirst()) {
      userId = cursor.getString(1);
    }
    cursor.close();
    return userId;
  }

  public int setUserUpdateTime(String updateTime)
  {
    Logger.error("NoticeDataHelper", "NoticeDataHelper 修改当前user表的更新时间---- 8");
    return updateUserUpdateTime(this.userId, updateTime);
  }

  /**
   * Returns the number of user rows changed, 0 when the given user has no row yet.
   */
  public int updateUserUpdateTime(String userId, String updateTime) {
    ContentValues cv = new ContentValues();
    cv.put("updateTime", updateTime);

    int number = this.database.update("user", cv, "userId=?", new String[] { userId });
    Logger.error("NoticeDataHelper", new StringBuilder().append("--1updateUserUpdateTime").append(number).toString());
    return number;
  }

  public int clearUserUpdateTime(String userId)
  {
    ContentValues cv = new ContentValues();
    cv.put("updateTime", "");

    int number = this.database.update("user", cv, "userId=?", new String[] { userId });
    Logger.error("NoticeDataHelper", "NoticeDataHelper--置空上一个User表的更新时间 number = " + number + "---7");
    return number;
  }

  public boolean hasUser()
  {
    String sql = "userId=?";
    String[] selectionArgs = new String[] { this.userId };
    Cursor cursor = this.database.query("user", null, sql, selectionArgs, null, null, null);
    boolean result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  // Whether the status table holds any rows for the given user.
  public boolean hasUserId(String userId) {
    String sql = "userId=?";
    String[] selectionArgs = new String[] { userId };
    Cursor cursor = this.database.query("status", null, sql, selectionArgs, null, null, null);
    boolean result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  /**
   * Delegates to hasUserId with the current user; syncNotices uses the result to choose between
   * merging and a full rebuild.
   */
  public boolean hasStatusData()
  {
    Logger.error("NoticeDataHelper", "NoticeDataHelper根据当前UserId 获取Status表是否有数据---9");
    return hasUserId(this.userId);
  }

  /**
   * Blanks updateTime for every other user. Then, if the notice table has rows, it finds a user
   * owning the first notice through its status row, empties the notice table and blanks that
   * user's updateTime too. Status rows are left untouched.
   */
  public void clearStaleData() {
    clearOtherUsersUpdateTime();

    String noticeId = getFirstNoticeId();
    if (!TextUtils.isEmpty(noticeId)) {
      Logger.error("NoticeDataHelper", "NoticeDataHelper更新时间为空");
      String userId = getUserIdByNoticeId(noticeId);
      deleteAllNotices();
      clearUserUpdateTime(userId);
    }
  }

  /**
   * The 'userId!=?' filter means every user row except the current one is cleared.
   */
  public int clearOtherUsersUpdateTime() {
    ContentValues cv = new ContentValues();
    cv.put("updateTime", "");

    int number = this.database.update("user", cv, "userId!=?", new String[] { this.userId });
    Logger.error("NoticeDataHelper", "NoticeDataHelper--置空上一个User表的更新时间 number = " + number + "---7");
    return number;
  }

  /**
   * Closes the connection and the helper; the instance must not be used afterwards.
   */
  public void close() {
    this.database.close();
    this.dbHelper.close();
    Logger.error("CoreService", "----关闭DB");
  }

  /**
   * Always returns a new NoticeInfo. Only title (column 2) and text (column 3) are filled, and
   * they stay unset when no notice row matches.
   */
  public NoticeInfo getNoticeById(String noticeId) {
    NoticeInfo noticeInfo = new NoticeInfo();
    String sql = "noticeId=?";
    String[] selectionArgs = new String[] { noticeId };

    Cursor cursor = this.database.query("notice", null, sql, selectionArgs, null, null, null);
    if (cursor.moveToFirst()) {
      noticeInfo.setTitle(cursor.getString(2));
      noticeInfo.setText(cursor.getString(3));
    }
    cursor.close();
    return noticeInfo;
  }

  /**
   * Overwrites title and text of rows with the same noticeId and returns how many changed, 0 when
   * none exists.
   */
  public int updateNotice(NoticeInfo info)
  {
    ContentValues cv = new ContentValues();
    cv.put("noticeId", info.getNoticeId());
    cv.put("title", info.getTitle());
    cv.put("text", info.getText());
    String sql = "noticeId=?";
    String[] selectionArgs = { info.getNoticeId() };

    int number = this.database.update("notice", cv, sql, selectionArgs);
    Logger.error("NoticeDataHelper", new StringBuilder().append("UpdateNoticeInfo").append(number).toString());

    return number;
  }

  /**
   * syncNotices passes isRead 0, so a notice whose server time changed shows as unread again with
   * the new time.
   */
  public int updateStatusFromNotice(NoticeInfo info, int isRead) {
    return updateStatusIsRead(info.getNoticeId(), info.getTime(), isRead);
  }

  /**
   * An empty or null time leaves the stored time as it is, so only isRead changes; otherwise both
   * are written to the current user's row for that notice.
   */
  public int updateStatusIsRead(String noticeId, String time, int isRead)
  {
    ContentValues values = new ContentValues();
    if (!TextUtils.isEmpty(time)) {
      values.put("time", time);
    }
    values.put("isRead", Integer.valueOf(isRead));
    String where = "noticeId=? and userId=?";
    String[] whereValue = { noticeId, this.userId };

    int number = this.database.update("status", values, where, whereValue);
    Logger.error("NoticeDataHelper", new StringBuilder().append("UpdateStatusInfoIsRead").append(number).toString());
    return number;
  }

  /**
   * Passes an empty time so only the read flag is set.
   */
  public int markNoticeRead(String noticeId)
  {
    return updateStatusIsRead(noticeId, "", 1);
  }

  /**
   * Also marks the row read, so a deleted notice no longer counts in hasUnreadStatus, and
   * getStatusList skips it through isDelete.
   */
  public int markStatusDeleted(String noticeId) {
    ContentValues values = new ContentValues();
    values.put("isDelete", Integer.valueOf(1));
    values.put("isRead", Integer.valueOf(1));
    String where = "noticeId=? and userId=?";
    String[] whereValue = { noticeId, this.userId };

    int number = this.database.update("status", values, where, whereValue);
    Logger.error("NoticeDataHelper", new StringBuilder().append("UpdateStatusInfoIsRead").append(number).toString());
    return number;
  }

  /**
   * The "0" argument is bound as text; SQLite's integer affinity on isRead lets it match rows
   * stored with 0.
   */
  public boolean hasUnreadStatus()
  {
    String sql = "isRead=? and userId=?";
    String[] selectionArgs = new String[] { "0", this.userId };
    Cursor cursor = this.database.query("status", null, sql, selectionArgs, null, null, null);
    boolean result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  /**
   * Returns the current user's non-deleted status rows, ordered by time text from highest to
   * lowest; title and text are not filled here.
   */
  public List<NoticeInfo> getStatusList() {
    String sql = "userId=? and isDelete = 0";
    String[] selectionArgs = new String[1];
    selectionArgs[0] = this.userId;
    List list = new ArrayList();
    Cursor cursor = this.database.query("status", null, sql, selectionArgs, null, null, "time DESC");
    // The loop stops at the end of the cursor or at the first row whose userId column is null;
    // columns follow the status schema order _id, userId, noticeId, time, isRead, isDelete.
    for (cursor.moveToFirst(); (!cursor.isAfterLast()) && (cursor.getString(1) != null); cursor.moveToNext()) {
      NoticeInfo info = new NoticeInfo();
      info.setId(cursor.getString(0));
      info.setUserId(cursor.getString(1));
      info.setNoticeId(cursor.getString(2));
      info.setTime(cursor.getString(3));
      info.setRead(cursor.getInt(4) == 1);
      info.setDelete(cursor.getInt(5) == 1);
      list.add(info);
    }
    cursor.close();
    return list;
  }

  /**
   * Uses the same column mapping as getStatusList but without the isDelete filter, taking the row
   * with the largest time string.
   */
  public NoticeInfo getLatestStatus() {
    String sql = "userId=?";
    String[] selectionArgs = new String[1];
    selectionArgs[0] = this.userId;
    Cursor cursor = this.database.query("status", null, sql, selectionArgs, null, null, "time DESC");
    cursor.moveToFirst();
    NoticeInfo info = new NoticeInfo();
    info.setId(cursor.getString(0));
    info.setUserId(cursor.getString(1));
    info.setNoticeId(cursor.getString(2));
    info.setTime(cursor.getString(3));
    info.setRead(cursor.getInt(4) == 1);
    info.setDelete(cursor.getInt(5) == 1);
    cursor.close();
    return info;
  }

  /**
   * The where clause and arguments go to SQLite unchanged, so the caller must add any userId
   * condition itself; syncNotices passes a 'noticeId not in(...) and userId=?' clause.
   */
  public int deleteStatus(String sql, String[] arrayOfString)
  {
    Logger.error("NoticeDataHelper", "NoticeDataHelper删除Status不再列表中的数据sql=" + sql);
    int result = this.database.delete("status", sql, arrayOfString);
    Logger.error("NoticeDataHelper", new StringBuilder().append("DelNoticeInfo").append(result).toString());
    return result;
  }

  /**
   * Removes the notice row for all users, but only the current user's status row.
   */
  public void deleteNotice(String noticeId)
  {
    deleteNoticeById(noticeId);
    deleteStatusByNotice(noticeId);
  }

  public int deleteNoticeById(String noticeId)
  {
    String sql = "noticeId=?";
    String[] selectionArgs = { noticeId };
    int result = this.database.delete("notice", sql, selectionArgs);
    Logger.error("NoticeDataHelper", new StringBuilder().append("DelNoticeInfo").append(result).toString());

    return result;
  }

  public int deleteStatusByNotice(String noticeId) {
    String[] selectionArgs = { noticeId, this.userId };
    int result = this.database.delete("status", "noticeId=? and userId=?", selectionArgs);
    Logger.error("NoticeDataHelper", new StringBuilder().append("DelNoticeInfo").append(result).toString());

    return result;
  }

  /**
   * If the current user has no updateTime while notice rows exist, those rows are treated as
   * another user's: the notice table is emptied and an empty list is returned. Otherwise the
   * current user's visible status rows are read, trimmed to 20, and given title and text from the
   * notice table.
   */
  public List<NoticeInfo> loadNotices() {
    List<NoticeInfo> arrayList;
    if ((TextUtils.isEmpty(getUserUpdateTime())) && (!TextUtils.isEmpty(getFirstNoticeId())))
    {
      Logger.error("NoticeDataHelper", "NoticeDataHelper由于网络请求失败所以但是不是本用户所以删除该用户的所有数据");
      deleteAllNotices();
      arrayList = new ArrayList();
    } else {
      arrayList = getStatusList();
      if ((arrayList == null) || (arrayList.size() == 0)) {
        arrayList = new ArrayList();
      }
    }

    // Keep at most 20 notices; drop the older ones from both tables.
    if (arrayList.size() > 20) {
      // Example: 25 rows in time DESC order give indices 20 to 24, so five notices lose this
      // user's status row and their notice row; the list is then read again rather than sliced.
      for (int i = 20; i < arrayList.size(); i++) {
        deleteStatusByNotice(arrayList.get(i).getNoticeId());
        deleteNoticeById(arrayList.get(i).getNoticeId());
      }
      arrayList.clear();
      arrayList = getStatusList();
    }

    // A status row with no matching notice row takes its title and text from the empty NoticeInfo
    // that getNoticeById returns.
    for (NoticeInfo info : arrayList) {
      NoticeInfo noticeInfo = getNoticeById(info.getNoticeId());
      info.setText(noticeInfo.getText());
      info.setTitle(noticeInfo.getTitle());
    }
    return arrayList;
  }

  /**
   * Combines the current user's status row with the largest time and the matching notice's title
   * and text.
   */
  public NoticeInfo getLatestNotice() {
    NoticeInfo noticeInfo = getLatestStatus();
    String noticeId = noticeInfo.getNoticeId();
    NoticeInfo info = getNoticeById(noticeId);
    noticeInfo.setText(info.getText());
    noticeInfo.setTitle(info.getTitle());
    return noticeInfo;
  }

  /**
   * Compares nTime with the stored time column (index 3) as exact strings; returns false when the
   * current user has no status row for the notice.
   */
  public boolean hasSameStatusTime(String noticeId, String nTime)
  {
    boolean isSame = false;
    String sql = "noticeId=? and userId=?";
    String[] selectionArgs = new String[] { noticeId, this.userId };
    Cursor cursor = this.database.query("status", null, sql, selectionArgs, null, null, null);
    if (cursor.moveToFirst()) {
      String clientTime = cursor.getString(3);
      if (nTime.equals(clientTime))
        isSame = true;
      else
        isSame = false;
    }
    else {
      isSame = false;
    }
    cursor.close();
    return isSame;
  }

  /**
   * Merges a server notice list for the current user and records updateTime. A known user with a
   * blank updateTime first loses status rows for notices absent from the list (all of them when
   * the list is empty), then clearStaleData runs; a new user gets a row and clearStaleData as
   * well. Then a user with status rows is merged entry by entry, while one without any gets the
   * notice table rebuilt from the non-deleted entries. Returns true on every path.
   */
  public boolean syncNotices(List<NoticeInfo> serverInfo, String updateTime)
  {
    Logger.error("NoticeDataHelper", "NoticeDataHelper判断用户是否存在--- 1");

    if (hasUser()) {
      Logger.error("NoticeDataHelper", "NoticeDataHelper用户存在");
      Logger.error("NoticeDataHelper", "NoticeDataHelper获取用户更新时间--- 3");
      if (TextUtils.isEmpty(getUserUpdateTime())) {
        Logger.error("NoticeDataHelper", "NoticeDataHelper更新时间为空--证明是第二次登陆--做删除本地操作");
        if (serverInfo.size() > 0) {
          // Delete this user's status rows whose notice is not in the server list.
          String[] temp = new String[serverInfo.size() + 1];
          String sql = "";
          for (int i = 0; i < serverInfo.size(); i++) {
            temp[i] = serverInfo.get(i).getNoticeId();
            sql = sql + "?";
            if (i < serverInfo.size() - 1) {
              sql = sql + ",";
            }
          }
          temp[serverInfo.size()] = this.userId;

          for (int i = 0; i < temp.length; i++) {
            Logger.error("NoticeDataHelper", "NoticeDataHelper不是如下数据删除：noticeId=" + temp[i]);
          }
          Logger.error("NoticeDataHelper", "NoticeDataHelper----sql=" + sql);
          String sqls = "noticeId not in(" + sql + ") and userId=?";
          Logger.error("NoticeDataHelper", "NoticeDataHelper----sqls=" + sqls);
          deleteStatus(sqls, temp);
        } else {
          deleteAllStatus();
        }
        clearStaleData();
      }
    } else {
      Logger.error("NoticeDataHelper", "NoticeDataHelper用户不存在");
      Logger.error("NoticeDataHelper", "NoticeDataHelper添加用户----2");
      addUser();
      clearStaleData();
    }
    // From here on the current user counts as synced, so loadNotices will not wipe the notice
    // table for a blank updateTime.
    setUserUpdateTime(updateTime);
    if (hasStatusData()) {
      for (int i = 0; i < serverInfo.size(); i++) {
        Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回状态是否是Del----12 ");
        // Entries the server marks deleted remove the notice row and this user's status row
        // instead of being merged.
        if (serverInfo.get(i).isDelete())
        {
          Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回状态是Del 执行 13 14 ");
          deleteNotice(serverInfo.get(i).getNoticeId());
        }
        else {
          Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId 是否在Status表中存在 ---15 ");
          if (hasStatus(serverInfo.get(i).getNoticeId())) {
            Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId和时间是否相同---17 ");
            // A changed time rewrites the time and resets isRead to 0; an unchanged time keeps the
            // user's read flag.
            if (!hasSameStatusTime(serverInfo.get(i).getNoticeId(), serverInfo.get(i).getTime()))
            {
              Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId和时间 不相同---18 ");
              updateStatusFromNotice(serverInfo.get(i), 0);
            }
          } else {
            Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId 是否在Status表中不存在 ---16 ");
            addStatus(serverInfo.get(i));
          }
          Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId 是否在Notice表中存在 ---19 ");
          if (hasNotice(serverInfo.get(i).getNoticeId())) {
            Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId 是否在Notice表存在 ---20 ");
            updateNotice(serverInfo.get(i));
          } else {
            Logger.error("NoticeDataHelper", "NoticeDataHelper后台返回的NoticeId 是否在Notice表不存在 ---21 ");
            addNotice(serverInfo.get(i));
          }
        }
      }
    } else {
      // Rebuild path: this user has no status rows, so the notice table is cleared for all users
      // and refilled with one notice row and one status row per non-deleted entry.
      deleteAllNotices();
      Logger.error("NoticeDataHelper", "NoticeDataHelper执行第 10步 和11步 ");
      for (NoticeInfo info : serverInfo) if (!info.isDelete())
        {
          addNotice(info);
          addStatus(info);
        }
    }
    return true;
  }
}
