/*
 * Creates the schema of the local database: notice, user, status and function tables, each keyed
 * by an integer _id, with columns in the order that NoticeDataHelper's index-based cursor reads
 * rely on.
 */
package com.midario.zztong.hp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midario.zztong.hp.log.Logger;

public class NoticeDbOpenHelper extends SQLiteOpenHelper
{
  public NoticeDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    String createSQL = "CREATE TABLE IF NOT EXISTS notice(_id integer primary key,noticeId varchar,title varchar,text varchar)";
    db.execSQL(createSQL);
    createSQL = "CREATE TABLE IF NOT EXISTS user(_id integer primary key,userId varchar,updateTime varchar)";
    db.execSQL(createSQL);
    createSQL = "CREATE TABLE IF NOT EXISTS status(_id integer primary key,userId varchar,noticeId varchar,time varchar,isRead integer,isDelete integer)";
    db.execSQL(createSQL);
    createSQL = "CREATE TABLE IF NOT EXISTS function(_id integer primary key,functionId varchar,showModule varchar,_index integer)";
    db.execSQL(createSQL);
    Logger.error("Database", "onCreate");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only the notice table is dropped. onCreate's IF NOT EXISTS then recreates it empty, while
    // user, status and function keep their rows and columns.
    String createSQL = "DROP TABLE IF EXISTS notice";
    db.execSQL(createSQL);
    onCreate(db);
    Logger.error("Database", "onUpgrade");
  }
}
