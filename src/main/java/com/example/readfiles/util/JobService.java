/*
 * Once a day at 08:00, collects counts and latest timestamps from the lineage fact tables in a
 * Redshift database and mails them as one formatted text report. checkJob calls getInfo, which
 * runs each SQL statement through getIntValue or getStringValue. Both helpers open a fresh
 * connector and connection for every query and close them before returning, so no connection state
 * is shared between calls and the call order needs no setup. getInfo2 builds a similar report
 * against a second data source with fewer queries and Chinese labels; checkJob does not call it. A
 * failing query shows up as 0 or null in the report instead of stopping it.
 */
package com.example.readfiles.util;

import evriro.gsqlparser.sqlenv.TRedshiftSQLDataSource;
import evriro.gsqlparser.sqlenv.connect.impl.RedshiftConnector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class JobService {

    /**
     * Spring cron fields are second, minute, hour, day of month, month and day of week, so this
     * fires at 08:00:00 every day in the server's default time zone.
     */
    @Scheduled(cron = "0 0 8 * * ?")
    public void checkJob() {
        // The whole report is built before anything is mailed, so send receives the finished text
        // in a single call.
        String info = this.getInfo();
        SendMailUtil.send(info);
    }

    /**
     * Builds the daily report from the first host, one query at a time, each through its own
     * connector and connection, closed after the query.
     */
    public String getInfo() {

        TRedshiftSQLDataSource tRedshiftSQLDataSource = new TRedshiftSQLDataSource("db-host-a.example", "5439", "<db_user>", "<db_password>", "mio");
        Date today = new Date();
        // Both days are rendered as yyyy-MM-dd and combined with " 00:00:00" to form midnight bounds
        // in the queries below.
        Date yesterday = DateUtils.addDays(today,-1);
        // SimpleDateFormat formats in the JVM default time zone, so the midnight bounds built
        // below are local calendar days, not UTC days.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayText = simpleDateFormat.format(today);
        String yesterdayText = simpleDateFormat.format(yesterday);

        // Returns the newest incoming last_execution_datetime while skipping values stamped
        // exactly at yesterday's or today's midnight. For a run on day D, rows holding D-1
        // 00:00:00 or D 00:00:00 are passed over and the next most recent value is returned
        // instead. With no matching row, the result is null.
        String sql = "select last_execution_datetime from mio099_lineage_fact where record_type = 'smartmart-in' and last_execution_datetime is not null and  last_execution_datetime <> '" + yesterdayText + " 00:00:00'   and  last_execution_datetime <> '" + todayText + " 00:00:00' order by last_execution_datetime desc limit 1";
        String incomingLastTimeStr = getStringValue(tRedshiftSQLDataSource, sql);

        // Same lookup for outgoing rows, with the same two midnight values excluded.
        sql = "select last_execution_datetime from mio099_lineage_fact where record_type = 'smartmart-out' and last_execution_datetime is not null and  last_execution_datetime <> '" + yesterdayText + " 00:00:00'   and  last_execution_datetime <> '" + todayText + " 00:00:00' order by last_execution_datetime desc limit 1";
        String outgoingLastTimeStr = getStringValue(tRedshiftSQLDataSource, sql);

        sql = "select last_execution_datetime from mio099_lineage_fact where record_type = 'smartmart-out' and last_execution_datetime is not null and database_instance='deawirbitt001' and  last_execution_datetime <> '" + yesterdayText + " 00:00:00'   and  last_execution_datetime <> '" + todayText + " 00:00:00' order by last_execution_datetime desc limit 1";
        getStringValue(tRedshiftSQLDataSource, sql);

        // Newest query_start_datetime in the Qliksense fact table; unlike the two lookups above,
        // there is no midnight exclusion.
        sql = "select query_start_datetime from mio099_t_lineage_Qliksense_fact where  query_start_datetime is not null  order by query_start_datetime desc limit 1";
        String QlLastTimeStr = getStringValue(tRedshiftSQLDataSource, sql);


        // Counts rows whose tech_source_object_name contains at least one uppercase letter, since
        // lower() changes only those. A row with a null name compares as null and is not counted.
        int upperSourceObjectCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where tech_source_object_name <> lower(tech_source_object_name)");

        // The number of fact_guids that occur more than once.
        int repeatCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from (select count(1) record_num,fact_guid from mio099_lineage_fact group by fact_guid having record_num > 1) t");
        // The totals are counted separately, so the incoming and outgoing counts need not add up
        // to the total if other record_type values exist.
        int totalCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact;");
        int totalIncomingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-in';");
        int totalOutgoingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where  record_type = 'smartmart-out';");
        getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where  record_type = 'smartmart-out'  and database_instance='deawirbitt001' ;");

        // The lower bound is yesterday's midnight and the comparison is strict. A run at 08:00 on
        // day D therefore counts rows created after D-1 00:00:00 up to the moment of the query,
        // about 32 hours, even though the report labels these as today.
        int createIncomingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-in' and mio_create_date_time > '" + yesterdayText + " 00:00:00';");
        int createOutgoingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and mio_create_date_time > '" + yesterdayText + " 00:00:00';");
        getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out'   and database_instance='deawirbitt001' and mio_create_date_time > '" + yesterdayText + " 00:00:00';");

        // Update counts use the same lower bound, and the report later subtracts the matching
        // create count. For example, 120 updated minus 100 created prints 20. The difference goes
        // negative if fewer rows have a recent update time than a recent create time.
        int updateIncomingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-in' and mio_update_date_time > '" + yesterdayText + " 00:00:00';");
        int updateOutgoingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and mio_update_date_time > '" + yesterdayText + " 00:00:00';");
        getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out'   and database_instance='deawirbitt001' and mio_update_date_time > '" + yesterdayText + " 00:00:00';");

        // Only outgoing rows are checked here. A column holding an empty string is not null in
        // Redshift and is not counted.
        int sqlEmptyCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and query_stmt is null ;");
        int executesEmptyCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and query_executions is null ;");
        // ilike is a case-insensitive LIKE. A row counts when its statement mentions decrypt
        // anywhere and contains neither *** nor placeholder_str; the filter covers every
        // record_type, not only outgoing.
        int decryptCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where query_stmt ilike '%decrypt%'  and query_stmt not ilike '%***%' and query_stmt not ilike '%placeholder_str%' ;");

        int QlCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_t_lineage_Qliksense_fact;");
        // Every placeholder is %s, so integers print in decimal and a null timestamp prints as the
        // word null. The sixteen labels are filled by position, so the arguments below must keep
        // this exact order.
        String text = "The statistics of the Prod environment mio_099_lineage_fact table are as follows：\n\n" +
                "Total：%s\n" +
                "incoming：%s\n" +
                "outgoing：%s\n" +
                "Incoming total number of inserts today：%s\n" +
                "Total number of incoming updates today：%s\n" +
                "Outgoing total number of inserts today：%s\n" +
                "Total number of outgoing updates today：%s\n" +
                "The total number of duplicate fact guids：%s\n" +
                "The total number of empty SQL statements for outgoing：%s\n" +
                "The total number of empty SQL execution times for outgoing：%s\n" +
                "The total number of source tables in uppercase for incoming：%s\n" +
                "The total number of unencrypted decrypts for outgoing：%s\n" +
                "The latest execution date time of the incoming last execution：%s\n" +
                "The last execution date of outgoing is the most recent time：%s\n" +
                "Total number of Qliksense in prod environment：%s\n" +
                "Prod Environment Qliksense Last Day Time：%s\n" +
                "";

        // Arguments fill the %s slots in order. An extra argument would be ignored silently, while
        // a missing one makes String.format throw MissingFormatArgumentException.
        return String.format(text,
                totalCount,
                totalIncomingCount,
                totalOutgoingCount,
                createIncomingCount,
                (updateIncomingCount - createIncomingCount),
                createOutgoingCount,
                (updateOutgoingCount - createOutgoingCount),
                repeatCount,
                sqlEmptyCount,
                executesEmptyCount,
                upperSourceObjectCount,
                decryptCount,
                incomingLastTimeStr,
                outgoingLastTimeStr,
                QlCount,
                QlLastTimeStr
        );

    }


    /**
     * Builds the same kind of report as getInfo from the second data source. It has no Qliksense
     * figures and no placeholder_str exclusion in the decrypt count, and it uses Chinese labels.
     * Fourteen %s slots are matched by fourteen arguments in the same order as getInfo's first
     * fourteen.
     */
    public String getInfo2() {

        TRedshiftSQLDataSource tRedshiftSQLDataSource = new TRedshiftSQLDataSource("db-host-b.example", "5439", "<db_user>", "<db_password>", "mio");
        Date today = new Date();
        Date yesterday = DateUtils.addDays(today,-1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayText = simpleDateFormat.format(today);
        String yesterdayText = simpleDateFormat.format(yesterday);

        String sql = "select last_execution_datetime from mio099_lineage_fact where record_type = 'smartmart-in' and last_execution_datetime is not null and  last_execution_datetime <> '" + yesterdayText + " 00:00:00'   and  last_execution_datetime <> '" + todayText + " 00:00:00' order by last_execution_datetime desc limit 1";
        String incomingLastTimeStr = getStringValue(tRedshiftSQLDataSource, sql);

        sql = "select last_execution_datetime from mio099_lineage_fact where record_type = 'smartmart-out' and last_execution_datetime is not null and  last_execution_datetime <> '" + yesterdayText + " 00:00:00'   and  last_execution_datetime <> '" + todayText + " 00:00:00' order by last_execution_datetime desc limit 1";
        String outgoingLastTimeStr = getStringValue(tRedshiftSQLDataSource, sql);

        int upperSourceObjectCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where tech_source_object_name <> lower(tech_source_object_name)");

        int repeatCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from (select count(1) record_num,fact_guid from mio099_lineage_fact group by fact_guid having record_num > 1) t");
        int totalCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact;");
        int totalIncomingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-in';");
        int totalOutgoingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where  record_type = 'smartmart-out';");

        int createIncomingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-in' and mio_create_date_time > '" + yesterdayText + " 00:00:00';");
        int createOutgoingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and mio_create_date_time > '" + yesterdayText + " 00:00:00';");

        int updateIncomingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-in' and mio_update_date_time > '" + yesterdayText + " 00:00:00';");
        int updateOutgoingCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and mio_update_date_time > '" + yesterdayText + " 00:00:00';");

        int sqlEmptyCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and query_stmt is null ;");
        int executesEmptyCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where record_type = 'smartmart-out' and query_executions is null ;");
        int decryptCount = getIntValue(tRedshiftSQLDataSource, "select count(1) from mio099_lineage_fact where query_stmt ilike '%decrypt%'  and query_stmt not ilike '%***%' ;");


        // The update lines again receive the update count minus the create count, so the same
        // negative case applies as in getInfo.
        String text = "prod-copy环境mio099_lineage_fact表的统计情况如下：\n\n" +
                "总数：%s\n" +
                "incoming总数：%s\n" +
                "outgoing总数：%s\n" +
                "incoming今日insert总数：%s\n" +
                "incoming今日update总数：%s\n" +
                "outgoing今日insert总数：%s\n" +
                "outgoing今日update总数：%s\n" +
                "fact guid重复的总数：%s\n" +
                "outgoing的sql为空的总数：%s\n" +
                "outgoing的sql执行次数为空的总数：%s\n" +
                "incoming的source table为大写的总数：%s\n" +
                "outgoing的decrypt未加密的总数：%s\n" +
                "incoming的last_execution_datetime最近的时间：%s\n" +
                "outgoing的last_execution_datetime最近的时间：%s\n" +
                "";

        return String.format(text,
                totalCount,
                totalIncomingCount,
                totalOutgoingCount,
                createIncomingCount,
                (updateIncomingCount - createIncomingCount),
                createOutgoingCount,
                (updateOutgoingCount - createOutgoingCount),
                repeatCount,
                sqlEmptyCount,
                executesEmptyCount,
                upperSourceObjectCount,
                decryptCount,
                incomingLastTimeStr,
                outgoingLastTimeStr
        );

    }


    /**
     * Runs one query on a new connection and returns the first column of the last row read, which
     * for a count query is its single row. It returns 0 when connecting or executing throws, and
     * also when the result has no rows, so callers cannot tell either case from a real count of
     * zero.
     */
    private int getIntValue(TRedshiftSQLDataSource source,String sql) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int r = 0;
        try {
            RedshiftConnector connector = new RedshiftConnector();
            connection = connector.toConnect(source);

            // The JDBC query timeout is set in seconds, so the value set below lets a single query
            // run for about 58 days (5,000,000 / 86,400).
            statement = connection.prepareStatement(sql);
            // 设置超时时间
            statement.setQueryTimeout(5000000);

            // 获取结果集
            resultSet = statement.executeQuery();

            // 遍历结果集
            while (resultSet.next()) {
                // 获取每行的数据
                try{
                    // If reading the column throws, r keeps its value from an earlier row, or 0,
                    // and the loop moves on to the next row.
                    r = resultSet.getInt(1);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs before this return, closing whatever was opened before
            // the failure.
            return 0;
        } finally {
            // 关闭结果集、语句和连接
            if (resultSet != null) {
                // Close errors are swallowed so that the later closes still run; resources close
                // in reverse order of opening: result set, then statement, then connection.
                try {
                    resultSet.close();
                } catch (SQLException e) {

                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {

                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {

                }
            }

        }
        return r;
    }


    /**
     * Same flow as getIntValue, but reads the column as text. It returns null when the query fails
     * or returns no rows, and String.format prints that null as the word null.
     */
    private String getStringValue(TRedshiftSQLDataSource source,String sql) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        String r = null;
        try {
            RedshiftConnector connector = new RedshiftConnector();
            connection = connector.toConnect(source);

            statement = connection.prepareStatement(sql);
            // 设置超时时间
            statement.setQueryTimeout(5000000);

            // 获取结果集
            resultSet = statement.executeQuery();

            // 遍历结果集
            while (resultSet.next()) {
                // 获取每行的数据
                try{
                    r = resultSet.getString(1);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block closes the opened resources before this null reaches the caller.
            return null;
        } finally {
            // 关闭结果集、语句和连接
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (SQLException e) {

                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {

                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {

                }
            }

        }
        return r;
    }

}
