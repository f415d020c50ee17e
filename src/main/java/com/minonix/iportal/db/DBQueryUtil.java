package com.minonix.iportal.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DatabaseResultsMapper;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.TableInfo;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 原生SQL查询: rows of a raw query mapped by column name to an entity class.
 */
public class DBQueryUtil {

    /**
     * Runs sql with args and maps each row to clazz; columns the class does not have are ignored.
     * When sql holds further statements after a ';', they are executed after the query.
     * A database error is logged and gives the rows read so far.
     */
    public static <T> List<T> list(String sql, Class<T> clazz, String... args) {
        List<T> result = new ArrayList<T>();
        String[] statements = sql.split(";");
        try {
            Dao<T, ?> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getDao(clazz);
            final TableInfo<T, ?> tableInfo = ((BaseDaoImpl<T, ?>) dao).getTableInfo();
            result.addAll(dao.queryRaw(statements[0], new DatabaseResultsMapper<T>() {
                private final Map<String, Integer> positions = new HashMap<String, Integer>();

                @Override
                public T mapRow(DatabaseResults results) throws SQLException {
                    Set<String> columns = new HashSet<String>(Arrays.asList(results.getColumnNames()));
                    T row = tableInfo.createObject();
                    for (FieldType fieldType : tableInfo.getFieldTypes()) {
                        if (columns.contains(fieldType.getColumnName())) {
                            Object value = fieldType.resultToJava(results, positions);
                            if (value != null) {
                                fieldType.assignField(row, value, false, null);
                            }
                        }
                    }
                    return row;
                }
            }, args).getResults());
            for (int i = 1; i < statements.length; i++) {
                if (statements[i].trim().length() > 0) {
                    dao.executeRawNoArgs(statements[i]);
                }
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        return result;
    }
}
