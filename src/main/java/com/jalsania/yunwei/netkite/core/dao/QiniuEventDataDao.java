/*
 * Wraps an ORMLite DAO for QiniuEventData rows, keyed by event time, as a process-wide singleton
 * that stores, deletes and lists events. Writes are synchronized on the instance, and each
 * SQLException is caught and logged, so callers get no failure signal. deleteOverTimeData purges
 * rows older than three days, and queryForAllbyUpdateTime lists rows oldest first.
 */
package com.jalsania.yunwei.netkite.core.dao;

import android.content.Context;

import com.jalsania.yunwei.netkite.qiniu.httpmonitors.been.QiniuEventData;
import com.jalsania.yunwei.netkite.util.NetkiteLog;
import com.garvobex.onesdk.common.utils.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class QiniuEventDataDao {
    
    private Dao<QiniuEventData, String> qiniuEventDataDao;
    private QiniuEventDataDBHelper dbHelper;
    
    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, small enough to compute in int
     * before it is widened to long.
     */
    private static long OVERTIME = 3 * 24 * 60 * 60 * 1000;
    
    private static QiniuEventDataDao instance;
    
    private QiniuEventDataDao(Context context) {
        try {
            dbHelper = QiniuEventDataDBHelper.getInstance(context);
            qiniuEventDataDao = dbHelper.getDao(QiniuEventData.class);
        } catch (SQLException e) {
            // A failure here is only logged, leaving qiniuEventDataDao unset.
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static QiniuEventDataDao getInstance(Context context) {
        synchronized (QiniuEventDataDao.class) {
            // The application context is kept so the singleton does not hold a shorter-lived
            // context such as an activity.
            Context appContext = context.getApplicationContext();
            if (instance == null) {
                synchronized (QiniuEventDataDao.class) {
                    if (instance == null) {
                        instance = new QiniuEventDataDao(appContext);
                    }
                }
            }
            return instance;
        }
        
    }
    
    /**
     * 增加操作
     */
    public synchronized void add(QiniuEventData data) {
        try {
            // createIfNotExists inserts only when no row with this time id is stored yet, so
            // saving the same failed event twice keeps one row.
            qiniuEventDataDao.createIfNotExists(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 增加操作
     */
    public synchronized void addList(List<QiniuEventData> data) {
        try {
            // Unlike add, this inserts each item without first checking whether its time id is
            // already stored.
            qiniuEventDataDao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除操作
     */
    public synchronized void delete(QiniuEventData data) {
        try {
            qiniuEventDataDao.delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除操作
     */
    public synchronized void deleteList(List<QiniuEventData> data) {
        try {
            qiniuEventDataDao.delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除三天前的数据
     */
    public synchronized void deleteOverTimeData() {
        
        // With a clock of 1,000,000,000,000 ms the cutoff is 999,740,800,000, and every row with a
        // smaller time is removed.
        long overTimeFromNow = System.currentTimeMillis() - OVERTIME;
    
        NetkiteLog.d("overTimeFromNow : " + overTimeFromNow);
        
        // The raw SQL depends on the table being named qiniueventdata and the column time; the
        // cutoff is a long, so only digits are formatted in.
        String sql = String.format("DELETE FROM qiniueventdata where time <  %s", overTimeFromNow);
    
        NetkiteLog.d("formatSql : " + sql);
    
        try {
            qiniuEventDataDao.executeRawNoArgs(sql);
        } catch (SQLException e) {
            NetkiteLog.e("SQLException : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    
    
    /**
     * Unlike the write methods this is not synchronized, and it returns null rather than an empty
     * list when the query fails.
     */
    public List<QiniuEventData> queryForAllbyUpdateTime() {
        List<QiniuEventData> dataList = null;
        try {//时间从小到大
            dataList = qiniuEventDataDao.queryBuilder().orderBy("time", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataList;
    }
}
