/*
 * Debug helper that selects every row of the table for an entity class and logs each row as text,
 * with null fields shown. Rows are handled in the ResultCallback passed to queryList, and a
 * non-null ResultModel there is logged as an error instead.
 */
package me.renrofen.libdata.convert;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libutil.LogUtils;

/**
 * 输出表格中所有记录
 */
public class TableLister {

    public static <T> void printTable(Context context, Class<T> clss) {
        final String tableName = Eu.getEntityName(clss);

        // The table name from Eu.getEntityName is joined into the SQL text unquoted, and no
        // arguments are bound.
        String sql = "select * from " + tableName;
        DaoFactory.newQuerier(context).queryList(clss, sql, null, true, new ResultCallback<List<T>>() {
            @Override
            public void onResult(List<T> list, ResultModel er) {
                if (er == null) {
                    LogUtils.debug("listTableItems");
                    LogUtils.debug("table name    :" + tableName);
                    LogUtils.debug("record num    :" + list.size());
                    if (list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            T o = list.get(j);
                            LogUtils.debug("begin " + j + "---------------");
                            // Rows go to Log.d under the tag "ICY" rather than through LogUtils;
                            // the indexes in the begin and end markers count from 0.
                            Log.d("ICY", DataConvert.entityToString(o, false));
                            LogUtils.debug("end   " + j + "---------------");
                        }
                    }
                } else {
                    LogUtils.debug("listTableItems error", er.getMessage());
                }
            }
        });
    }

}
