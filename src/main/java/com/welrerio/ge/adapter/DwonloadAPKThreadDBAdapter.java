/*
 * Persists per-thread download progress so an interrupted multi-threaded download can resume.
 * open() must run before any other method, because each method uses the db field directly; close()
 * clears both db and the helper so a later open() reconnects. Rows are keyed by the pair of news
 * id and data type. getDownloadPositionById reads the ten thread positions plus the finish flag,
 * creating a zeroed row when none exists; the two thread-data methods write one position column
 * chosen by thread index; updateThreadState sets the finish flag. The write methods are
 * synchronized on the adapter and wrap each statement in its own transaction.
 */
package com.welrerio.ge.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welrerio.ge.util.FileDownloadThread;
import com.welrerio.ge.util.MMYLog;

/**
 * SQLite数据库操作类
 * 
 */
public class DwonloadAPKThreadDBAdapter 
{

	/*------------------------------------------------------------------------*/
	/* 常量定义                                                               */
	/*------------------------------------------------------------------------*/
	/** 数据库名 */
	private static final String DB_NAME = "mumayi_downlaod_jar_thread";
	
	/**数据库版本 */
	private static final int DB_VERSION = 34;
	
	/** 表名 */
	static final String DB_TABLE = "thread_downlaod_info";
	
	/** 表字段常量定义 */
	/**  下载线程0-1*/
	static final String KEY_POSITION_ONE = "position_one";
	
	/** 下载线程0-2*/
	static final String KEY_POSITION_TWO = "position_two";
	
	/** 下载线程0-3*/
	static final String KEY_POSITION_THREED = "position_threed";
	
	/**  下载线程0-4*/
	static final String KEY_POSITION_FOUR = "position_four";
	
	/** 下载线程0-5*/
	static final String KEY_POSITION_FIVE = "position_five";
	
	/** 下载线程0-6*/
	static final String KEY_POSITION_SIX= "position_six";
	
	/** 下载线程0-7*/
	static final String KEY_POSITION_SEVEN = "position_seven";
	
	/** 下载线程0-8*/
	static final String KEY_POSITION_EIGHT= "position_eight";
	
	/** 下载线程0-9*/
	static final String KEY_POSITION_NINE = "position_nine";
	
	/** 下载线程0-10*/
	static final String KEY_POSITION_TEN= "position_ten";
	/** 下载完成标志*/
	static final String KEY_FINISH = "load_finish" ;
	/** 操作时间*/
	static final String KEY_DATE = "operation_time";
	
	
	/** 主键ID */
	static final String KEY_ID = "_id";
	/** 新闻ID*/
	static final String KEY_NEWSID = "news_id" ;
	
	/** 信息类型 */
	static final String KEY_DATA_TYPE = "data_type";
	
	/** APK数据 */
	public static final String DATA_TYPE_APK = "1";
	
	/** MPK 数据*/
	public static final String DATA_TYPE_MPK = "2";
	
	/** 未下载完成 */
	public static final int NOT_FINISH = 1;
	
	/** 完成下载 */
	public static final int FINISH = 2;
	
	/** 默认 */
	public static final int DEFAULE = 0 ;
	
	/**
	 * Maps a thread index to its position column: index 0 is position_one through index 9 is
	 * position_ten, so the thread argument of the update methods must be 0 to 9.
	 */
	private final String[] KEY = new String[]
	{
			KEY_POSITION_ONE,
			KEY_POSITION_TWO,
			KEY_POSITION_THREED,
			KEY_POSITION_FOUR,
			KEY_POSITION_FIVE,
			KEY_POSITION_SIX,
			KEY_POSITION_SEVEN,
			KEY_POSITION_EIGHT,
			KEY_POSITION_NINE,
			KEY_POSITION_TEN
	};
	
	/*------------------------------------------------------------------------*/
	/* 内部私有成员变量                                                       */
	/*------------------------------------------------------------------------*/
	/**  应用Context */
	private final Context context;
	
	/** 数据库对象 */
	private SQLiteDatabase db;
	
	/** 数据库SQLiteOpenHelper操作类 */
	private DownloadThreadDbHelper dbOpenHelper = null;

	public DwonloadAPKThreadDBAdapter(Context context) 
	{
		// Only the context is kept; nothing is opened until open().
		this.context = context;
	}
	
	/**
	 * log 信息
	 * @param info
	 */
	void logInfo(String info)
	{
		MMYLog.i(this.getClass().toString(), info);
	}
	
	/**
	 * log 错误
	 * @param error
	 */
	private void logError(Throwable error)
	{
		MMYLog.e(this.getClass().toString(), error);
	}

	/**
	 * 删除单条下载数据
	 * 
	 * @param newsId		新闻ID
	 * @return 删除的行数
	 */
	private long deleteOneData(String newsId,String dataType)
	{
		// Returns the number of rows removed, or 0 when none match.
		return db.delete(DB_TABLE, getWhereClause(newsId,dataType), null);
	}
	
	/**
	 * 获取条件搜索
	 * @param newsId
	 * @return
	 */
	private String getWhereClause(String newsId,String dataType)
	{
		// Builds a literal WHERE clause instead of using bind arguments; for newsId 12 and
		// dataType "1" it yields news_id='12' and data_type='1'.
		return KEY_NEWSID + "=" + quote(newsId) + " and " + KEY_DATA_TYPE +"="+ quote(dataType);
	}
	
	/**
	 * 将值转为SQL字符串字面量，null 保持为 null
	 */
	private static String quote(String value)
	{
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a'b
		// becomes 'a''b'. A null becomes the bare word null, and since news_id=null is never true
		// in SQL, a null key matches no row.
		return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * 关闭数据库
	 * 
	 * @return 无
	 */
	public void close() 
	{
		if (db != null) 
		{
			db.close();
			db = null;
		}
		// Dropping the helper lets the next open() build a new one; with the helper still set,
		// open() would skip reconnecting and db would stay null.
		dbOpenHelper = null;
	}
	
	/**
	 * 删除所有下载数据
	 * 
	 * @return 结果描述： 大于-1:删除成功 ; -1:删除失败
	 */
	public long deleteAllData() 
	{
		// -1 signals failure, including a call before open(), where the null db throws and the
		// exception is swallowed; otherwise the deleted row count is returned.
		long result = -1;
		try 
		{
			result = db.delete(DB_TABLE, null, null);
		}
		catch (Exception e) 
		{
		}
		
		return result;
	}
	
	/**
	 * 通过ID获取下载进度，没有记录时插入一条新记录
	 * @param news_id		新闻ID
	 * @return
	 */
	public long[] getDownloadPositionById(String news_id,String dataType)
	{		
		// Slots 0 to 9 hold the positions of thread indices 0 to 9 and slot 10 holds the finish
		// flag. They stay 0 when no row exists, which matches the column defaults of the row
		// inserted below.
		long[] positions = new long[11];
		
		try
		{
			/** Query术语*/
			Cursor mCursor = db.query(
						DB_TABLE,						// 数据表
						new String[] 
					            { 	
									KEY_POSITION_ONE,
									KEY_POSITION_TWO,
									KEY_POSITION_THREED,
									KEY_POSITION_FOUR,
									KEY_POSITION_FIVE,
									KEY_POSITION_SIX,
									KEY_POSITION_SEVEN,
									KEY_POSITION_EIGHT,
									KEY_POSITION_NINE,
									KEY_POSITION_TEN,
									KEY_FINISH},			// 字段列表								
						getWhereClause(news_id,dataType),						// 过滤条件		
						null, 
						null, 
						null,  
						null
					);

			// With no matching row, a new one is inserted so later updates have a row to change;
			// the caller still receives all zeros.
			if ((mCursor.getCount() == 0) || !mCursor.moveToFirst())
			{
				mCursor.close();
				insert(news_id, dataType);
			}
			else
			{
				positions[0] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_ONE));
				positions[1] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_TWO));
				positions[2] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_THREED));
				positions[3] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_FOUR));
				positions[4] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_FIVE));
				positions[5] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_SIX));
				positions[6] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_SEVEN));
				positions[7] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_EIGHT));
				positions[8] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_NINE));
				positions[9] = mCursor.getLong(mCursor.getColumnIndex(KEY_POSITION_TEN));
				positions[10] = mCursor.getLong(mCursor.getColumnIndex(KEY_FINISH));
				mCursor.close();
			}
		}
		catch(Exception e)
		{
			logError(e);
			// The failure is logged and rethrown, so callers never get a partial array.
			throw e;
		}
		
		return positions;
	}
	
	/**
	 * 向数据库插入下载数据
	 * 
	 * @param newsId 新闻ID
	 * 
	 * @return 结果描述： 大于-1:插入成功 ; -1:插入失败
	 */
	public long insert(String newsId,String dataType) 
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_NEWSID, newsId);
		// Position and finish columns are left out, so they take their default of 0; the time is
		// stored as epoch milliseconds. Inserting twice for the same key makes two rows, since the
		// table has no unique constraint on news id and data type.
		contentValues.put(KEY_DATE,System.currentTimeMillis());
		contentValues.put(KEY_DATA_TYPE, dataType);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
		long result = db.insert(DB_TABLE, null, contentValues);
		logInfo("数据添加 " + result);
		return result;
	}
	
	/**
	 * 此新闻在db中是否有下载记录
	 * @param newsId	新闻ID
	 * @return			有返回true 否则返回假
	 */
	public boolean isExist(String newsId,String dataType)
	{
		boolean isDbHistory = true;
		
		/** Query术语*/
		Cursor mCursor = db.query(
							DB_TABLE,						// 数据表
							new String[] 
							{ 	
								KEY_POSITION_ONE,
								KEY_POSITION_TWO,
								KEY_POSITION_THREED,
								KEY_POSITION_FOUR,
								KEY_POSITION_FIVE,
								KEY_POSITION_SIX,
								KEY_POSITION_SEVEN,
								KEY_POSITION_EIGHT,
								KEY_POSITION_NINE,
								KEY_POSITION_TEN,
								KEY_FINISH
							},// 字段列表								
							getWhereClause(newsId,dataType),						// 过滤条件		
							null, 
							null, 
							null,  
							null
					 );

			// Any matching row, even a zeroed one, counts as existing.
			if ((mCursor.getCount() == 0) || !mCursor.moveToFirst())
			{
				mCursor.close();
				isDbHistory = false;
			}
			else
			{
				mCursor.close();
				isDbHistory = true;
			}
		return isDbHistory;
	}
	/**
	 * 打开数据库 
	 * 
	 */
	public void open() 
	{
		// Calling open() again while a helper exists does nothing, so repeated calls are cheap.
		if (dbOpenHelper == null) 
		{
			dbOpenHelper = new DownloadThreadDbHelper(this,context, DB_NAME, null,DB_VERSION);
			try 
			{
				// Creates or upgrades the table on first use through the helper callbacks.
				db = dbOpenHelper.getWritableDatabase();
			}
			// 如果数据库不能写，则以只读形式打开数据库
			catch (SQLiteException ex) 
			{
				try 
				{
					// Fallback when opening for writing fails; writes through a read-only handle
					// raise exceptions.
					db = dbOpenHelper.getReadableDatabase();
				}
				catch (Exception e) 
				{
					logError(e);
					open();
				}
			}
		}
	}
	
	/**
	 * 重置下载进度 
	 * 删除原记录并重新插入，下载重新从0%开始
	 * @param newsId
	 */
	public void resetData(String newsId,String dataType)
	{
		// Removes every row for the key, duplicates included, then inserts one zeroed row with a
		// fresh time, so all ten positions and the finish flag restart at 0.
		db.delete(DB_TABLE, getWhereClause(newsId,dataType), null);
		insert(newsId,dataType);
	}
	
	/**
	 * 设置下载多线程进度
	 * @param threadPosition		线程进度
	 * @param newsId				新闻ID
	 * @param thread				线程序号
	 * @param downloadThread	线程对象
	 */
	public synchronized boolean resetThreadData(long threadPosition,String newsId,String dataType,int thread,FileDownloadThread downloadThread)
	{
		boolean isResult = true;
		try
		{
			// A cancelled thread writes nothing and reports false.
			if(downloadThread.isCancle())
			{
				return false;
			}
			db.beginTransaction();
			// Sets the column to an absolute value, unlike updateThreadData, which adds to it. An
			// out-of-range thread index throws here and is caught below, returning false.
			String sql = "update " + DB_TABLE +" set "+ KEY[thread] + " =  ? where news_id=? and data_type=?";
			db.execSQL(sql,new Object[]{threadPosition,newsId,dataType});
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e)
		{
			logError(e);
			db.endTransaction();
			isResult = false;
		}
		return isResult;
	}
	
	/**
	 * 更新下载多线程进度（累加）
	 * @param threadPosition		线程进度
	 * @param newsId				新闻ID
	 * @param thread				线程序号
	 * @param downloadThread	线程对象
	 */
	public synchronized boolean updateThreadData(long[] threadPosition,String newsId,String dataType,int thread,FileDownloadThread downloadThread)
	{
		boolean isResult = false;
		try
		{
			if(downloadThread.isCancle())
			{
				// The pending delta is cleared even when nothing is written, so it is not applied
				// later.
				threadPosition[0] = 0;
				return false;
			}
			db.beginTransaction();
			// Adds the delta to the stored value in SQL: with position_two at 500 and
			// threadPosition[0] at 200, thread 1 leaves 700.
			String sql = "update " + DB_TABLE + " set " + KEY[thread] + " = "  +KEY[thread]+" + ? where "+KEY_NEWSID+"=? and "+KEY_DATA_TYPE+"=?";
			db.execSQL(sql,new Object[]{threadPosition[0],newsId,dataType});
			db.setTransactionSuccessful();
			db.endTransaction();
			isResult = true;
		}catch(Exception e)
		{
			logError(e);
			db.endTransaction();
		}
	
		// Reached after both success and failure, so the caller's accumulated delta is consumed
		// either way and a failed write drops that amount from the stored total.
		threadPosition[0] = 0 ;
		return isResult;
	}
	
	/**
	 * 更新下载完成状态
	 * @param state
	 * @param newsId
	 * @return
	 */
	public synchronized boolean updateThreadState(int state,String newsId,String dataType)
	{
		boolean isResult = true;
		try
		{
			db.beginTransaction();
			// state is expected to be NOT_FINISH, FINISH or DEFAULE, and is stored as given.
			String sql = "update "+DB_TABLE+" set "+KEY_FINISH+" =? where "+KEY_NEWSID+"=? and "+KEY_DATA_TYPE+"=?";
			db.execSQL(sql,new Object[]{state,newsId,dataType});
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e)
		{
			logError(e);
			db.endTransaction();
			isResult = false;
		}
		return isResult;
	}
	
}
