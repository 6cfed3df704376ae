/*
 * Serves HTTP endpoints that pull SQL text from ClickHouse and Redshift and run it through the
 * Redshift-dialect TGSqlParser to get fingerprints or canonical text. The results are either
 * written back to ClickHouse or compared as sets, with the counts printed to standard output. A
 * second group (getModel, getModel4, getModel5, getModel2) turns column_level_out_going rows into
 * Model objects. putListItemToMapOrDefaultMap groups those objects so a later join query can set
 * db_instance and user_name on them before the list is serialized to JSON. Other endpoints read
 * UTF-8 files from inside filesFolder or store an uploaded CSV at a fixed path. The only shared
 * state is the injected configuration, and each method opens and closes its own connections, so
 * calls need no order.
 */
package com.example.readfiles.controller;

import com.alibaba.fastjson.JSONObject;
import com.example.readfiles.common.Model;
import com.example.readfiles.common.RestResult;
import com.example.readfiles.util.FileUtil;
import com.example.readfiles.util.JobService;
import com.example.readfiles.util.LargeObjectToJsonConverter;
import com.example.readfiles.util.MD5;
import com.example.readfiles.util.RS;
import com.example.readfiles.util.SendMailUtil;
import com.google.common.collect.Lists;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TBaseType;
import evriro.gsqlparser.TGSqlParser;
import evriro.gsqlparser.sqlenv.TRedshiftSQLDataSource;
import evriro.gsqlparser.sqlenv.connect.impl.RedshiftConnector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class FileController {

    /**
     * Used only by the job endpoint, which mails whatever text getInfo returns.
     */
    @Autowired
    private JobService jobService;

    /**
     * JDBC URL for most ClickHouse work: compare, both save_alation endpoints, refresh, getModel2,
     * getModel5, getModel4 and t1.
     */
    @Value("${clickhouse.url}")
    private String clickhouseUrl;

    /**
     * Read only by the type 1 branch of compare2.
     */
    @Value("${clickhouse.compare2.url}")
    private String compare2ClickhouseUrl;

    /**
     * Read only by getModel, which is the one Model loader not using clickhouseUrl.
     */
    @Value("${clickhouse.model.url}")
    private String modelClickhouseUrl;

    /**
     * Root directory that readFile and readFile2 require every requested path to be inside, via
     * FileUtil.isInFolder, before they open it.
     */
    @Value("${files.folder}")
    private String filesFolder;

    /**
     * The six placeholders are bound by position through setStrings: SOURCE, SOURCE_TABLE,
     * SPECTRUM_COLUMN, SPECTRUM_TABLE, Predicates, md5. Both callers must therefore build their
     * value lists in exactly this column order.
     */
    private static final String ALATION_NEW_INSERT = "insert into sqlflow.alation_new(`SOURCE`,SOURCE_TABLE,SPECTRUM_COLUMN,SPECTRUM_TABLE,Predicates,`md5`) VALUES (?,?,?,?,?,?)";

    /**
     * Type 1 fingerprints ClickHouse statements into sqlflow.NewTable_1; any other type
     * fingerprints Redshift fact rows into sqlflow.NewTable. Each row becomes three values: its
     * identifier, the parser's getMd5 of the first statement and MD5.md52 of the text. These are
     * inserted 200 rows per multi-row INSERT.
     */
    @GetMapping("compare")
    public String  compare(@RequestParam("type") int type) throws SQLException {
        // Only the value 1 takes this branch; 0, 2, negative numbers and every other integer go to
        // the Redshift branch.
        if (type == 1){
            System.out.println("type1 start");
            Connection connection = null;
            try {
                // A failed connect is only printed here, not rethrown, so connection stays null.
                connection = DriverManager.getConnection(clickhouseUrl, null,
                        "CLICKHOUSE_PASSWORD");
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            try {
                // Loads the ClickHouse JDBC driver class so DriverManager knows it. A missing
                // class is printed and execution goes on.
                Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            PreparedStatement pstatement = null;
            ResultSet rs = null;

            // Each entry is "identifier@#parserMd5@#textMd5". The insert loop splits on "@#" and
            // reads indexes 0, 1 and 2, so every entry must hold these three parts in this order.
            List<String> list = new ArrayList<>();

            try {
                // Rows whose rawsql is the literal "-" are excluded in the query itself, so they
                // never reach the parser.
                String sql = "select filename,rawsql from sqlflow.NewTable_2 where rawsql <> '-';";
                pstatement = connection.prepareStatement(sql);

                // setQueryTimeout takes seconds, so 5000000 is roughly 58 days and the read is in
                // practice unbounded.
                pstatement.setQueryTimeout(5000000);
                rs = pstatement.executeQuery();
                while (rs.next()) {
                    try {
                        String rawsql = rs.getString(2);
                        // Null or empty SQL produces no entry at all, so such rows are simply
                        // absent from NewTable_1.
                        if (StringUtils.isEmpty(rawsql)) {
                            continue;
                        }
                        // The text is lowercased and trimmed, "sql select" is turned into
                        // "select", then every run of two or more whitespace characters becomes
                        // one space. For example, "SQL select a  FROM t" becomes "select a from
                        // t". The phrase replacement runs before the whitespace collapse, so "SQL
                        // SELECT" with two spaces ends as "sql select", not "select".
                        String lowerCase = rawsql.toLowerCase().trim().replaceAll("sql select", "select").replaceAll("\\s{2,}", " ");
                        TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);  //根据数据库产品名称设置解析器
                        sqlparser.sqltext = lowerCase;  //把要解析的sql语句赋值给解析器
                        // Only the raw statement split runs here, not a full parse. Text the
                        // parser cannot fully understand can therefore still yield a statement and
                        // an md5.
                        sqlparser.getrawsqlstatements();  //获得sql语句列表。
                        // Both hashes come from the normalized text, so case and spacing
                        // differences don't change them. If no statement was found, get(0) throws,
                        // and the empty catch below drops just that row.
                        list.add(rs.getString(1) + "@#" + sqlparser.getSqlstatements().get(0).getMd5() + "@#" + MD5.md52(lowerCase));
                    } catch (Exception e) {
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failure anywhere in the read loop ends the request with a null body, and
                // nothing is inserted.
                return null;
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) { }
                }

                if (pstatement != null) {
                    try {
                        pstatement.close();
                    } catch (SQLException e) { }
                }
                // The read connection is closed before any insert starts, so reading and writing
                // never hold two ClickHouse connections at once in this branch.
                connection.close();
            }

            // The write connection uses the same URL as the read.
            Connection connection2 = null;
            try {
                connection2 = DriverManager.getConnection(clickhouseUrl, null,
                        "CLICKHOUSE_PASSWORD");
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            PreparedStatement statement2 = null;
            // Lists.partition yields consecutive views of at most 200 entries. For example, 450
            // entries give batches of 200, 200 and 50, that is INSERTs with 600, 600 and 150
            // parameters. An empty list runs no INSERT.
            for (List<String> strings : Lists.partition(list, 200)) {
                StringJoiner joiner = new StringJoiner(",");
                List<String> values = new ArrayList<>();
                // The values list is filled row by row, three strings per row, in the same order
                // as the placeholders the joiner adds.
                for (int i = 0; i < strings.size(); i++) {
                    String s = strings.get(i);
                    String[] split = s.split("@#");
                    String filename = split[0];
                    String md5 = split[1];
                    String sql = split[2];
                    values.add(filename);
                    values.add(md5);
                    values.add(sql);
                    joiner.add("(?,?,?)");
                }
                // The joiner yields "(?,?,?),(?,?,?),…" with one group per row, so each batch
                // becomes a single multi-row INSERT.
                String sql = "insert into sqlflow.NewTable_1(filename,md5,sql) VALUES "+ joiner;

                try {
                    Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    statement2 = connection2.prepareStatement(sql);
                    statement2.setQueryTimeout(500000);
                    // Row k of the batch binds parameters 3k+1 through 3k+3, starting from k = 0.
                    setStrings(statement2, values);
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                try {
                    // A failed batch is printed and the loop moves on to the next batch. Rows
                    // already inserted stay in place, and the method still returns "ok".
                    statement2.execute();
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                statement2.close();
            }
            connection2.close();
            System.out.println("type1 end");
            return "ok";
        } else {
            System.out.println("type2 start");

            // Redshift is reached through the parser library's connector and data-source type
            // rather than through DriverManager.
            TRedshiftSQLDataSource dataSource = new TRedshiftSQLDataSource("rs-db-prod.example","5439", "redshift_user", "REDSHIFT_PASSWORD", "mio");
            PreparedStatement pstatement = null;
            ResultSet rs = null;

            List<String> list = new ArrayList<>();

            try {
                RedshiftConnector connector = new RedshiftConnector();

                Connection connection = connector.toConnect(dataSource);
                // Rows are read newest first. Unlike type 1, this branch hashes the raw text
                // without lowercasing or collapsing spaces, so equal statements written
                // differently get different hashes.
                String sql = "select fact_guid,query_stmt from mio.public.mio099_lineage_fact where record_type = 'smartmart-out' order by mio_update_date_time desc ;";
                // The ClickHouse write connection is opened before the Redshift query runs and
                // stays open across the whole insert loop.
                Connection connection2 = null;
                try {
                    connection2 = DriverManager.getConnection(clickhouseUrl, null,
                            "CLICKHOUSE_PASSWORD");
                } catch (SQLException throwables) {
                    throwables.printStackTrace();
                }
                try {
                    Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                pstatement = connection.prepareStatement(sql);

                pstatement.setQueryTimeout(5000000);
                rs = pstatement.executeQuery();
                // The list was just created, so clearing it changes nothing.
                list.clear();
                while (rs.next()) {
                    String rawsql = rs.getString(2);
                    String fact_guid = rs.getString(1);
                    try {
                        if (StringUtils.isEmpty(rawsql)) {
                            continue;
                        }
                        TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);  //根据数据库产品名称设置解析器
                        sqlparser.sqltext = rawsql;  //把要解析的sql语句赋值给解析器
                        sqlparser.getrawsqlstatements();  //获得sql语句列表。
                        // As in type 1, a text the parser yields no statement for throws at get(0)
                        // and is dropped silently.
                        list.add(fact_guid + "@#" + sqlparser.getSqlstatements().get(0).getMd5() + "@#" + MD5.md52(rawsql));
                    } catch (Exception e) {
                    }
                }

                // The Redshift read resources are closed before the inserts, so that connection is
                // not held during the ClickHouse writes.
                pstatement.close();
                rs.close();
                connection.close();

                // Same batching as type 1: at most 200 rows, so at most 600 parameters, per INSERT
                // into sqlflow.NewTable.
                List<List<String>> partition = Lists.partition(list, 200);
                for (List<String> strings : partition) {
                    StringJoiner joiner = new StringJoiner(",");
                    List<String> values = new ArrayList<>();
                    for (int i = 0; i < strings.size(); i++) {
                        String s = strings.get(i);
                        String[] split = s.split("@#");
                        String factGuid = split[0];
                        String md5 = split[1];
                        String sql2 = split[2];
                        values.add(factGuid);
                        values.add(md5);
                        values.add(sql2);
                        joiner.add("(?,?,?)");
                    }
                    String sql2 = "insert into sqlflow.NewTable(fact_guid,md5,sql) VALUES "+ joiner;

                    PreparedStatement statement2 = null;
                    try {
                        statement2 = connection2.prepareStatement(sql2);
                        statement2.setQueryTimeout(500000);
                        setStrings(statement2, values);
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                    try {
                        statement2.execute();
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                    statement2.close();
                }
                connection2.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception outside the per-row and per-batch catches ends the request with a
                // null body. Batches already inserted stay in place.
                return null;
            } finally {
                // These may already be closed by the explicit calls above. JDBC defines close on a
                // closed result set or statement as having no effect.
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) { }
                }

                if (pstatement != null) {
                    try {
                        pstatement.close();
                    } catch (SQLException e) { }
                }
            }
            System.out.println("type2 end");
            return "ok";
        }
    }

    /**
     * All five parameters are optional; the endpoint stores a row only if its fingerprint is new.
     * It returns RS("1") after an insert and RS("0") both for a duplicate and for any failure, so
     * callers cannot tell those two apart.
     */
    @GetMapping("save_alation")
    public RS alation(@RequestParam(value = "SOURCE", required = false) String SOURCE,
                      @RequestParam(value = "SOURCE_TABLE", required = false) String SOURCE_TABLE,
                      @RequestParam(value = "SPECTRUM_COLUMN", required = false) String SPECTRUM_COLUMN,
                      @RequestParam(value = "SPECTRUM_TABLE", required = false) String SPECTRUM_TABLE,
                      @RequestParam(value = "Predicates", required = false) String Predicates) throws SQLException {

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        PreparedStatement pstatement = null;
        try {

            // Empty or missing values become "nan" before hashing and storing, so the fingerprint
            // never includes Java's "null" text. With all five missing, md5 is taken of
            // "nannannannannan".
            SOURCE = StringUtils.isEmpty(SOURCE)?"nan":SOURCE;
            SOURCE_TABLE = StringUtils.isEmpty(SOURCE_TABLE)?"nan":SOURCE_TABLE;
            SPECTRUM_COLUMN = StringUtils.isEmpty(SPECTRUM_COLUMN)?"nan":SPECTRUM_COLUMN;
            SPECTRUM_TABLE = StringUtils.isEmpty(SPECTRUM_TABLE)?"nan":SPECTRUM_TABLE;
            Predicates = StringUtils.isEmpty(Predicates)?"nan":Predicates;

            // The fields are concatenated with no separator. SOURCE "ab" with SOURCE_TABLE "c"
            // therefore gives the same input as "a" with "bc", and the second request is reported
            // as existing.
            String md5 = MD5.md52(SOURCE + SOURCE_TABLE + SPECTRUM_COLUMN + SPECTRUM_TABLE + Predicates);

            // The md5 value is embedded directly in the query text rather than bound as a
            // parameter.
            String sqlCount = "select count(1) from sqlflow.alation_new where `md5` = '"+md5+"'";

            PreparedStatement statement = connection.prepareStatement(sqlCount);

            statement.setQueryTimeout(5000000);
            ResultSet resultSet = statement.executeQuery();
            boolean isNew = true;
            // Any positive count marks the row as existing. A count of 0, or no row at all, leaves
            // isNew true.
            while (resultSet.next()) {
                int count = resultSet.getInt(1);
                if (count > 0) {
                    isNew = false;
                    break;
                }
            }
            if (!isNew) {
                return new RS("0");
            }

            pstatement = connection.prepareStatement(ALATION_NEW_INSERT);
            // The "nan" substitutions above are what get stored, so the stored columns always
            // match what was hashed.
            setStrings(pstatement, Arrays.asList(SOURCE, SOURCE_TABLE, SPECTRUM_COLUMN, SPECTRUM_TABLE, Predicates, md5));

            pstatement.setQueryTimeout(5000000);
            pstatement.execute();

            return new RS("1");
        } catch (Exception e) {
            e.printStackTrace();
            return new RS("0");
        } finally {
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) { }
            }
            // Runs on every return path, including the duplicate early return.
            connection.close();
        }
    }

    /**
     * Copies every row of sqlflow.alation into the ALATION_NEW_INSERT table with a computed md5.
     * Unlike save_alation it does no duplicate check and no "nan" substitution. It returns 1 when
     * all rows are copied and 0 on the first failure; rows inserted before a failure stay, since
     * the connection keeps JDBC's default auto-commit.
     */
    @GetMapping("save_alation2")
    public int alation() throws SQLException {

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        PreparedStatement pstatement = null;
        try {

            String sql = "select `SOURCE`,SOURCE_TABLE,SPECTRUM_COLUMN,SPECTRUM_TABLE,Predicates from sqlflow.alation";

            PreparedStatement statement = connection.prepareStatement(sql);

            statement.setQueryTimeout(5000000);
            ResultSet resultSet = statement.executeQuery();
            // One prepared insert is reused for every row. setStrings rebinds all six parameters
            // each time, so no value carries over from the previous row.
            pstatement = connection.prepareStatement(ALATION_NEW_INSERT);
            pstatement.setQueryTimeout(5000000);
            while (resultSet.next()) {
                String SOURCE = resultSet.getString(1);
                String SOURCE_TABLE = resultSet.getString(2);
                String SPECTRUM_COLUMN = resultSet.getString(3);
                String SPECTRUM_TABLE = resultSet.getString(4);
                String Predicates = resultSet.getString(5);

                // A null column concatenates as the text "null" here but is bound as the column
                // value, whereas save_alation hashes "nan". The same logical row thus gets
                // different md5 values from the two endpoints.
                String md5 = MD5.md52(SOURCE+SOURCE_TABLE+SPECTRUM_COLUMN+SPECTRUM_TABLE+Predicates);
                setStrings(pstatement, Arrays.asList(SOURCE, SOURCE_TABLE, SPECTRUM_COLUMN, SPECTRUM_TABLE, Predicates, md5));
                pstatement.execute();
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (pstatement != null) {
                try {
                    pstatement.close();
                } catch (SQLException e) { }
            }
            connection.close();
        }
    }

    /**
     * Type 1 compares ClickHouse raw SQL from a time window with Redshift statements and prints
     * overlap counts. Type 2 prints two distinct-statement counts taken from Redshift. Every type
     * returns "ok" unless an exception escapes.
     */
    @GetMapping("compare2")
    public String  compare2(@RequestParam("type") int type) throws SQLException {
        if (type == 1){
            System.out.println("type1 start");
            Connection connection = null;
            try {
                connection = DriverManager.getConnection(compare2ClickhouseUrl, null,
                        "CLICKHOUSE_PASSWORD");
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            try {
                Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            PreparedStatement pstatement = null;
            ResultSet rs = null;

            List<String> list = new ArrayList<>();
            // list11 records every fetched value, including null and empty ones, so its size is
            // the raw row count.
            List<String> list11 = new ArrayList<>();
            // set1 holds canonical forms of statements that parsed. list holds the raw texts that
            // failed to parse, and set111 holds every distinct non-empty raw text.
            Set<String> set1 = new HashSet<>();
            Set<String> set11 = new HashSet<>();
            Set<String> set111 = new HashSet<>();

            try {
                String sql = "select filename,rawsql from sqlflow.qliksense where `timestamp` >= '20221101T000000.000' and `timestamp` < '20221201T000000.000';";
                pstatement = connection.prepareStatement(sql);

                pstatement.setQueryTimeout(5000000);
                rs = pstatement.executeQuery();
                while (rs.next()) {
                    try {
                        String rawsql = rs.getString(2);
                        list11.add(rawsql);
                        if (StringUtils.isEmpty(rawsql)) {
                            continue;
                        }
                        set111.add(rawsql);
                        TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);  //根据数据库产品名称设置解析器
                        sqlparser.sqltext = rawsql;  //把要解析的sql语句赋值给解析器
                        // A nonzero result from parse() is treated as failure. Those raw texts go
                        // into list and never reach set1.
                        int result = sqlparser.parse();
                        if (result != 0){
                            list.add(rawsql);
                            continue;
                        }

                        // Only the first statement's canonical text is kept, so a multi-statement
                        // text is compared by its first statement alone.
                        set1.add(sqlparser.getSqlstatements().get(0).asCanonical());
                    } catch (Exception e) {
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) { }
                }

                if (pstatement != null) {
                    try {
                        pstatement.close();
                    } catch (SQLException e) { }
                }
                connection.close();
            }



            TRedshiftSQLDataSource dataSource = new TRedshiftSQLDataSource("rs-db-dev.example","5439", "redshift_user", "REDSHIFT_PASSWORD", "mio");
            PreparedStatement pstatement2 = null;
            ResultSet rs2 = null;

            List<String> list2 = new ArrayList<>();
            List<String> list22 = new ArrayList<>();
            Set<String> set2 = new HashSet<>();

            try {
                RedshiftConnector connector = new RedshiftConnector();
                Connection connection2 = connector.toConnect(dataSource);
                // Only non-empty raw texts are collected from Redshift, into list2 with duplicates
                // and into set2 without. No parsing happens on this side.
                String sql2 = "select fact_guid,query_stmt from mio.public.mio099_lineage_fact where record_type = 'smartmart-out' and mio_update_date_time >='2022-12-30 00:00:00'";
                pstatement2 = connection2.prepareStatement(sql2);

                pstatement2.setQueryTimeout(5000000);
                rs2 = pstatement2.executeQuery();
                while (rs2.next()) {
                    String rawsql = rs2.getString(2);
                    try {
                        list22.add(rawsql);
                        if (StringUtils.isEmpty(rawsql)) {
                            continue;
                        }
                        list2.add(rawsql);
                        set2.add(rawsql);
                    } catch (Exception e) {
                    }
                }

                // Any failure in this Redshift read is wrapped and rethrown, so the request ends
                // with an error instead of the printed summary.
                connection2.close();
                pstatement2.close();
                rs2.close();
                System.out.println("type1 end");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.out.println("list1 :" + list.size());
            System.out.println("list2 :" + list2.size());
            System.out.println("list11 :" + list11.size());
            System.out.println("list22 :" + list22.size());
            System.out.println("set1 :" + set1.size());
            System.out.println("set2 :" + set2.size());
            System.out.println();
            // The first two unparsable ClickHouse texts are printed, or an empty string when there
            // are fewer.
            System.out.println("112 :" + (list.size() > 0 ? list.get(0) : ""));
            System.out.println();
            System.out.println("22 :" + (list.size() > 1 ? list.get(1) : ""));

            AtomicInteger num = new AtomicInteger();
            // Counts Redshift statements whose exact text equals one of the ClickHouse texts that
            // failed to parse. list.contains is a linear scan, so this loop costs size(list2) ×
            // size(list) comparisons.
            for (String s : list2) {
                if (list.contains(s)) {
                    // Every match is counted, but only the first two are printed.
                    if (num.get() < 2){
                        System.out.println("存在重复的sql:  " + s);
                    }
                    num.getAndIncrement();
                }
            }
            System.out.println("重复的 :" + num.get());

            AtomicInteger num2 = new AtomicInteger();
            // Counts canonical ClickHouse forms that appear verbatim as raw Redshift text. Set
            // lookups keep this linear in the size of set1.
            for (String s : set1) {
                if (set2.contains(s)) {
                    num2.getAndIncrement();
                }
            }
            System.out.println("去重后重复的 :" + num2.get());

            AtomicInteger num5 = new AtomicInteger();
            for (String s : set11) {
                if (set2.contains(s)) {
                    num5.getAndIncrement();
                }
            }
            System.out.println("2去重后重复的 :" + num5.get());

            AtomicInteger num6 = new AtomicInteger();
            // Counts distinct non-empty raw ClickHouse texts that also occur verbatim among the
            // Redshift texts.
            for (String s : set111) {
                if (set2.contains(s)) {
                    num6.getAndIncrement();
                }
            }
            System.out.println("3去重后重复的 :" + num6.get());


            return "ok";
        }
        // Two distinct-statement counts over the same window: count1 keeps only statements also
        // present in the fact table after its cutoff, count2 counts all of them.
        if (type == 2) {
            TRedshiftSQLDataSource dataSource = new TRedshiftSQLDataSource("rs-db-dev.example","5439", "redshift_user", "REDSHIFT_PASSWORD", "mio");
            PreparedStatement pstatement = null;
            ResultSet rs = null;

            PreparedStatement pstatement2 = null;
            ResultSet rs2 = null;

            try {
                RedshiftConnector connector = new RedshiftConnector();
                Connection connection2 = connector.toConnect(dataSource);

                // ilike matches "mio" in any case, while the plain not like excludes only
                // lowercase "json".
                String sql = "select count(distinct a.query_stmt) from mio.public.mio099_t_lineage_Qliksense_fact a,mio.public.mio099_t_lineage_fact b where b.mio_update_date_time >='2022-12-30 00:00:00' and b.query_stmt = a.query_stmt and a.query_start_datetime >= '2022-11-01 00:00:00' and a.query_start_datetime < '2022-12-01 00:00:00' and a.query_stmt ilike '%mio%' and a.query_stmt not like '%json%';";

                pstatement = connection2.prepareStatement(sql);

                pstatement.setQueryTimeout(5000000);
                rs = pstatement.executeQuery();
                int count1 = 0;
                while (rs.next()) {
                    // A count query returns one row, so the loop leaves count1 at that value. It
                    // stays 0 only if no row comes back.
                    count1 = rs.getInt(1);
                }
                pstatement.close();
                rs.close();
                connection2.close();
                String sql2 = "select count(distinct a.query_stmt) from mio.public.mio099_t_lineage_Qliksense_fact a where a.query_start_datetime >= '2022-11-01 00:00:00' and a.query_start_datetime < '2022-12-01 00:00:00' and a.query_stmt ilike '%mio%' and a.query_stmt not like '%json%';";
                // A fresh connection is opened for the second count because the first was closed
                // just above.
                connection2 = connector.toConnect(dataSource);
                pstatement2 = connection2.prepareStatement(sql2);
                pstatement2.setQueryTimeout(5000000);

                rs2 = pstatement2.executeQuery();
                int count2 = 0;
                while (rs2.next()) {
                    count2 = rs2.getInt(1);
                }

                connection2.close();
                pstatement2.close();
                rs2.close();
                System.out.println("type1 end "+ count1);
                System.out.println("type2 end "+ count2);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }


        // Reached after type 2 and for every type other than 1 or 2. Those other types do no work.
        return "ok";
    }

    /**
     * Also called directly by refresh, not only over HTTP. It returns "-" when parse() reports
     * failure, otherwise the canonical text of the first statement only. Unlike
     * testReplaceFdecrypt2, it changes no crypt settings and does not take the TBaseType lock.
     */
    @GetMapping("format")
    public String format(String sql) {
        TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);  //根据数据库产品名称设置解析器
        sqlparser.sqltext = sql;  //把要解析的sql语句赋值给解析器
        int result = sqlparser.parse();
        if (result != 0){
            // "-" is the failure marker that refresh checks for to skip a statement.
            return "-";
        }

        return sqlparser.sqlstatements.get(0).asCanonical();
    }


    /**
     * Runs testReplaceFdecrypt2 once on a sample statement and prints the converted text.
     */
    public static void main(String[] args) {
        String str = "select * from public.usecase_qlik_mio032_act where f_decrypt(\\\"grower name\\\" ,'placeholder_str') = 'placeholder_str'";
        str  = testReplaceFdecrypt2(str);
        System.out.println(str);
    }

    /**
     * Returns the input string unchanged when parse() fails, otherwise the trimmed canonical form
     * of the first statement. decrypt relies on this: it looks for "'***'" in the result to sort
     * texts into masked and unmasked.
     */
    public static String testReplaceFdecrypt2(String str) {
        // The crypt-function settings are global: a statement sets and reads them under this lock, as
        // QliksenseController.format does.
        synchronized (TBaseType.class) {
            TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);  //根据数据库产品名称设置解析器
            sqlparser.sqltext = str;  //把要解析的sql语句赋值给解析器

            // The flag and the function list are reset on every call, inside the lock, so each
            // call parses with exactly these three functions registered. No other caller can alter
            // them between here and asCanonical.
            TBaseType.as_canonical_f_decrypt_replace_password = true;
            TBaseType.clearCryptFunctions();  //清除缺省加解密函数列表
            TBaseType.addToCryptFunctions("f_decrypt",2); //新增自定义解密函数f_decrypt，加密口令为第2个参数
            TBaseType.addToCryptFunctions("f_aes_decrypt_ecb_ctr",2); //新增自定义解密函数f_aes_decrypt_ecb_ctr，加密口令为第2个参数
            TBaseType.addToCryptFunctions("f_aes_decrypt_ecb_ctr_copy",2); //新增自定义解密函数f_aes_decrypt_ecb_ctr_copy，加密口令为第2个参数

            int result = sqlparser.parse();

            if (result != 0){
                // Returning the raw text means an unparsable statement is never masked, so decrypt
                // files it as unencrypted.
                return str;
            }

            // Only the first statement of a multi-statement text comes back, with surrounding
            // whitespace removed.
            return sqlparser.sqlstatements.get(0).asCanonical().trim();
        }
    }




    /**
     * Reads Redshift statements that mention decrypt and splits them by whether
     * testReplaceFdecrypt2 masked a key. It writes the distinct results to three text files
     * through FileUtil.writeFile, prints raw and distinct counts, and returns "ok".
     */
    @GetMapping("decrypt")
    public String decrypt() throws SQLException, IOException {
        TRedshiftSQLDataSource dataSource = new TRedshiftSQLDataSource("rs-db-prod.example","5439", "redshift_user", "REDSHIFT_PASSWORD", "mio");
        PreparedStatement pstatement2 = null;
        ResultSet rs2 = null;
        Set<String> encryptedSet = new HashSet<>();
        Set<String> plainSet = new HashSet<>();
        Set<String> plainRawSet = new HashSet<>();
        List<String> encryptedList = new ArrayList<>();
        List<String> plainList = new ArrayList<>();
        int all = 0;

        try {
            RedshiftConnector connector = new RedshiftConnector();
            Connection connection2 = connector.toConnect(dataSource);
            // In ILIKE, "*" is not a wildcard, so texts already containing "***" are excluded. Any
            // "'***'" seen after conversion must therefore come from the conversion itself.
            String sql2 = "select query_stmt from mio099_lineage_fact where query_stmt ilike '%decrypt%'  and query_stmt not ilike '%***%' ;";
            pstatement2 = connection2.prepareStatement(sql2);

            pstatement2.setQueryTimeout(5000000);
            rs2 = pstatement2.executeQuery();
            while (rs2.next()) {
                String rawsql = rs2.getString(1);
                try {
                    // all counts every fetched row, including null and empty ones that are skipped
                    // just below, so it can exceed the two lists' sizes combined.
                    all++;

                    if (StringUtils.isEmpty(rawsql)) {
                        continue;
                    }

                    String sql = testReplaceFdecrypt2(rawsql);
                    // A converted text containing "'***'" counts as encrypted. Everything else,
                    // including texts returned unchanged because they failed to parse, counts as
                    // unencrypted.
                    if (sql.contains("'***'")){
                        encryptedSet.add(sql);
                        encryptedList.add(sql);
                    }else {
                        plainSet.add(sql);
                        // The raw originals of the unmasked texts are kept so they can be compared
                        // with their converted forms in the third file.
                        plainRawSet.add(rawsql);
                        plainList.add(sql);
                    }
                } catch (Exception e) {
                }
            }
             // A per-row failure is swallowed and the row is skipped. A failure outside that catch
             // is wrapped and rethrown, and then no files are written.
             connection2.close();
             pstatement2.close();
             rs2.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The sets are joined with a blank line between entries. HashSet iteration order decides
        // the order in the files, so that order is arbitrary.
        StringJoiner j1 = new StringJoiner("\n\n");
        encryptedSet.forEach(j1::add);
        StringJoiner j2 = new StringJoiner("\n\n");
        plainSet.forEach(j2::add);
        StringJoiner j3 = new StringJoiner("\n\n");
        plainRawSet.forEach(j3::add);
        FileUtil.writeFile("jiami.txt", j1.toString());
        FileUtil.writeFile("nojiami.txt", j2.toString());
        FileUtil.writeFile("nojiami-yuanshi.txt", j3.toString());

        // The list sizes count every occurrence, while the set sizes count distinct converted
        // texts.
        System.out.println("总共：" + all);
        System.out.println("加密的：" + encryptedList.size());
        System.out.println("不加密的：" + plainList.size());
        System.out.println("加密的（去重）：" + encryptedSet.size());
        System.out.println("不加密的（去重）：" + plainSet.size());

        return "ok";
    }

    /**
     * Builds the text with JobService.getInfo, hands it to SendMailUtil.send, and returns "ok"
     * once send returns.
     */
    @GetMapping("job")
    public String jobService() {
        String info = jobService.getInfo();
        SendMailUtil.send(info);
        return "ok";
    }

    /**
     * Compares canonical forms of raw ClickHouse SQL from a time window with the stmt_consumed
     * values of sqlflow.outgoing, printing each unmatched statement with its raw text. The match
     * count is kept only in a local variable. The response body comes from getModel(1), not from
     * this comparison.
     */
    @GetMapping("refresh")
    public RestResult refresh() throws SQLException {
        System.out.println("start get db info.");
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Statement statement = null;
        Statement statement2 = null;
        try {
            // Two statements on one connection, so the second query's result set does not replace
            // the first's.
            statement = connection.createStatement();
            statement2 = connection.createStatement();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        String sql = "select stmt_consumed from sqlflow.outgoing ; ";
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(sql);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        Set<String> sqls1 = new HashSet<>();
        Set<String> sqls2 = new HashSet<>();

        // sqls1 keeps the distinct stmt_consumed values. A null value is stored as a null element.
        while (rs.next()) {
            try {
                sqls1.add(rs.getString(1 ));
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        statement.close();
        rs.close();

        // DISTINCT in the query means each raw text is formatted only once.
        String sql2 = "select DISTINCT q.rawsql from sqlflow.qliksense q where q.`timestamp` >'20221101T000000' and q.`timestamp` <'20221108T000000' and q.rawsql like '%mio%' and q.rawsql not like '%json%'; ";
        ResultSet rs2 = null;
        try {
            rs2 = statement2.executeQuery(sql2);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        while (rs2.next()) {
            try {
                String before = rs2.getString(1);
                // format returns "-" for unparsable text, and those texts are skipped without
                // being printed.
                String after = format(before);
                if ("-".equals(after)) {
                    continue;
                }
                // 格式化后的sql与原始sql用分隔符拼接在一起
                sqls2.add(after + "exampleuser" + before);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        statement2.close();
        rs2.close();
        connection.close();
        // A formatted statement counts as matched only when its canonical text equals a stored
        // stmt_consumed value exactly.
        int count = 0;
        for (String s : sqls2) {
            // split[0] is the canonical text and split[1] the raw text, but only if neither
            // contains the separator literal. Otherwise the parts shift.
            String[] split = s.split("exampleuser");
            if (sqls1.contains(split[0])){
                count++;
            }else {
                System.out.println("============================================================================================");
                System.out.println(s);
                System.out.println();
                System.out.println(split[1]);
                System.out.println();
                System.out.println();
            }
        }
        System.out.println("get db info success.");
        // getModel ignores its argument, so the 1 has no effect.
        return RestResult.success(JSONObject.toJSONString(getModel(1)));
    }

    /**
     * n must be a decimal integer; otherwise Integer.parseInt throws NumberFormatException before
     * any query runs. The parsed value is then ignored by getModel.
     */
    @GetMapping("getInfo2")
    public RestResult getInfo2(@RequestParam("n") String n) throws SQLException {

        return RestResult.success(LargeObjectToJsonConverter.convertToJson(getModel(Integer.parseInt(n))));
    }


    /**
     * Same as getInfo2 but loads through getModel4, which reads via clickhouseUrl instead of
     * modelClickhouseUrl.
     */
    @GetMapping("getInfo4")
    public RestResult getInfo4(@RequestParam("n") String n) throws SQLException {

        return RestResult.success(LargeObjectToJsonConverter.convertToJson(getModel4(Integer.parseInt(n))));
    }

    /**
     * n is bound as an int, so a non-numeric value is rejected by Spring's binding. The value
     * itself is never used.
     */
    @GetMapping("test")
    public RestResult test(@RequestParam("n") int type) throws SQLException {



        return RestResult.success("okk");
    }

    /**
     * type picks the half of yesterday that getModel5 loads: 1 selects 00:00:00–12:00:00, any
     * other value 12:00:00–23:59:59.
     */
    @GetMapping("getInfo")
    public RestResult getInfo(@RequestParam("type") int type) throws SQLException {
        return RestResult.success(LargeObjectToJsonConverter.convertToJson(getModel5(type)));
    }





    /**
     * Loads Model rows with last_execution since two days ago, then sets db_instance and user_name
     * from the matching rows of column_level_out_going_user. The returned list holds the same
     * Model objects as modelMap, so the changes show up in it.
     */
    public List<Model> getModel2() throws SQLException {
        System.out.println("start get db info.");
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Statement statement = null;
        try {
            statement = connection.createStatement();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Date now = new Date();
        // Run on any day D, the cutoff is D−2 at 00:00:00 in the JVM's default time zone. For
        // example, a run at 15:00 on day D includes everything since midnight two days earlier.
        Date newDate = DateUtils.addDays(now, -2);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String paramTime = simpleDateFormat.format(newDate) +" 00:00:00";
        // The cutoff is compared as "yyyy-MM-dd HH:mm:ss" text embedded in the query.
        String sql = "select * from sqlflow.column_level_out_going where `last_execution` >= '"+paramTime+"'; ";
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(sql);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        Map<String, List<Model>> modelMap = new HashMap<String, List<Model>>();
        List<Model> result = new ArrayList<Model>();

        // select * is read by position, so indexes 1–12 must stay in the table's column order. A
        // failure on one row is printed and skips only that row.
        while (rs.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs.getString(1));
                model.setBatch_id(rs.getString(2));
                model.setDb_instance(rs.getString(3));
                model.setSource_table(rs.getString(4));
                model.setColumn(rs.getString(5));
                model.setTable_name_consumed(rs.getString(6));
                model.setColumn_consumed(rs.getString(7));
                model.setUser_name(rs.getString(8));
                model.setStmt_consumed(rs.getString(9));
                model.setFirst_execution(rs.getString(10));
                model.setLast_execution(rs.getString(11));
                model.setNumber_of_executions(rs.getInt(12));
                // The grouping key concatenates job_id, batch_id and stmt_consumed with no
                // separator, so "a"+"bc" and "ab"+"c" collide.
                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();
                putListItemToMapOrDefaultMap(modelMap,key,model);
                result.add(model);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }

        // b.* is read by position as job_id, batch_id, db_instance, user_name and stmt_consumed.
        String sql2 = "select b.* from sqlflow.column_level_out_going a inner join sqlflow.column_level_out_going_user b on a.job_id = b.job_id and a.batch_id = b.batch_id and a.stmt_consumed = b.stmt_consumed where `create_time` >= '"+paramTime+"'; ";
        ResultSet rs2 = null;
        try {
            rs2 = statement.executeQuery(sql2);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        while (rs2.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs2.getString(1));
                model.setBatch_id(rs2.getString(2));
                model.setDb_instance(rs2.getString(3));
                model.setUser_name(rs2.getString(4));
                model.setStmt_consumed(rs2.getString(5));
                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                List<Model> models = modelMap.get(key);
                // A user row whose key matches no loaded Model is ignored.
                if (CollectionUtils.isEmpty(models)) {
                    continue;
                }
                // Without a remove here, a later user row with the same key overwrites the earlier
                // one, so the last row wins.
                for (Model dm : models) {
                    dm.setDb_instance(model.getDb_instance());
                    dm.setUser_name(model.getUser_name());
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }

        statement.close();
        connection.close();

        System.out.println("get db info success.");

        return result;
    }



    /**
     * Works in three passes over one statement. First it sums number_of_executions over 30 days
     * per eight-column key. Then it loads the half-day window picked by type, replacing each row's
     * number_of_executions with that sum when the key matches. Finally, for each
     * job_id+batch_id+stmt_consumed key, it copies db_instance and user_name from the first
     * matching user row.
     */
    public List<Model> getModel5(int type) throws SQLException {
        System.out.println("start get db info.");
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Statement statement = null;
        try {
            statement = connection.createStatement();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Date now = new Date();
        // On day D the sum covers last_execution after D−30 00:00:00. The windows are D−1
        // 00:00:00–12:00:00 and D−1 12:00:00–23:59:59, both inclusive, so a row stamped exactly
        // 12:00:00 appears in both the type 1 and type 2 results.
        Date newDate = DateUtils.addDays(now, -30);
        Date newDate2 = DateUtils.addDays(now, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String paramTime2 = simpleDateFormat.format(newDate2) +" 00:00:00";
        String paramTime22 = simpleDateFormat.format(newDate2) +" 12:00:00";
        String paramTime222 = simpleDateFormat.format(newDate2) +" 23:59:59";
        String paramTime = simpleDateFormat.format(newDate) +" 00:00:00";

        // Each number_of_executions is converted with ClickHouse's toInt8 before summing. The
        // group by lists every selected column except num1, so each key gets one summed row.
        String sql0 = "SELECT\n" +
                "\tsource_table,\n" +
                "\ttable_name_consumed,\n" +
                "\t`column`,\n" +
                "\tcolumn_consumed,\n" +
                "\tjob_id,\n" +
                "\tdb_instance,\n" +
                "\tsum(toInt8(number_of_executions)) as num1,\n" +
                "\tuser_name,\n" +
                "\tstmt_consumed\n" +
                "FROM\n" +
                "\tsqlflow.column_level_out_going\n" +
                "where\n" +
                "\tlast_execution > '"+paramTime+"'\n" +
                "group by\n" +
                "\tsource_table,\n" +
                "\ttable_name_consumed,\n" +
                "\t`column`,\n" +
                "\tcolumn_consumed,\n" +
                "\tjob_id,\n" +
                "\tdb_instance,\n" +
                "\tuser_name,\n" +
                "\tstmt_consumed;" ;
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(sql0);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        Map<String, Integer> countMap = new HashMap<>();
        while (rs.next()) {
            try {
                // The key skips column 7 (num1) and must concatenate the fields in the same order
                // as countKey below: source_table, table_name_consumed, column, column_consumed,
                // job_id, db_instance, user_name, stmt_consumed.
                String key = rs.getString(1) + rs.getString(2) + rs.getString(3)
                        + rs.getString(4) + rs.getString(5) + rs.getString(6) + rs.getString(8) + rs.getString(9);
                countMap.put(key, rs.getInt(7));

            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }

        String sql;
        // 1 selects the morning window; every other value, including 0, selects the afternoon.
        if (type == 1) {
            sql = "select * from sqlflow.column_level_out_going where `last_execution` >= '"+paramTime2+"' and `last_execution` <= '"+paramTime22+"'; ";
        }else{
            sql = "select * from sqlflow.column_level_out_going where `last_execution` >= '"+paramTime22+"' and `last_execution` <= '"+paramTime222+"'; ";

        }
        rs = null;
        try {
            rs = statement.executeQuery(sql);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        int rowCount = 0;
        Map<String, List<Model>> modelMap = new HashMap<String, List<Model>>();
        List<Model> result = new ArrayList<Model>();

        while (rs.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs.getString(1));
                model.setBatch_id(rs.getString(2));
                model.setDb_instance(rs.getString(3));
                model.setSource_table(rs.getString(4));
                model.setColumn(rs.getString(5));
                model.setTable_name_consumed(rs.getString(6));
                model.setColumn_consumed(rs.getString(7));
                model.setUser_name(rs.getString(8));
                model.setStmt_consumed(rs.getString(9));
                model.setFirst_execution(rs.getString(10));
                model.setLast_execution(rs.getString(11));
                model.setNumber_of_executions(rs.getInt(12));

                // Null fields become "null" on both sides of this match, so rows with the same
                // null columns still find their sum.
                String countKey = model.getSource_table()+model.getTable_name_consumed()+model.getColumn()
                        +model.getColumn_consumed()+model.getJob_id() + model.getDb_instance() + model.getUser_name()  +model.getStmt_consumed();
                Integer count = countMap.get(countKey);
                // Without a matching sum, the row keeps the number_of_executions read from column
                // 12.
                if (count != null) {
                    model.setNumber_of_executions(count);
                }


                // This coarser key groups all column-level rows of one job, batch and statement,
                // so one user row updates all of them.
                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                putListItemToMapOrDefaultMap(modelMap,key,model);
                // The same Model object sits in result and in modelMap, so updates made through
                // the map in the next pass show up in the returned list.
                result.add(model);
                rowCount++;
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        // The printed count covers rows that loaded without an SQLException.
        System.out.println(type + ":" + rowCount);
        // The sums are not read after this point.
        countMap.clear();
        String sql2;
        if (type == 1){
            // create_time and last_execution are unqualified in the join, so the database decides
            // which table each one refers to.
            sql2 = "select b.* from sqlflow.column_level_out_going a inner join sqlflow.column_level_out_going_user b on a.job_id = b.job_id and a.batch_id = b.batch_id and a.stmt_consumed = b.stmt_consumed where `create_time` >= '"+paramTime2+"' and `last_execution` <= '"+paramTime22+"'; ";
        }else{
            sql2 = "select b.* from sqlflow.column_level_out_going a inner join sqlflow.column_level_out_going_user b on a.job_id = b.job_id and a.batch_id = b.batch_id and a.stmt_consumed = b.stmt_consumed where `create_time` >= '"+paramTime22+"' and `last_execution` <= '"+paramTime222+"'; ";

        }

        ResultSet rs2 = null;
        try {
            rs2 = statement.executeQuery(sql2);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        while (rs2.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs2.getString(1));
                model.setBatch_id(rs2.getString(2));
                model.setDb_instance(rs2.getString(3));
                model.setUser_name(rs2.getString(4));
                model.setStmt_consumed(rs2.getString(5));
                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                List<Model> models = modelMap.get(key);

                if (CollectionUtils.isEmpty(models)) {
                    continue;
                }
                for (Model dm : models) {
                    dm.setDb_instance(model.getDb_instance());
                    dm.setUser_name(model.getUser_name());
                }

                // Removing the key makes the first matching user row win. Later rows with that key
                // find no list and are skipped.
                modelMap.remove(key);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }

        statement.close();
        connection.close();

        System.out.println("get db info success.");

        return result;
    }

    /**
     * Same three passes as getModel5, but through modelClickhouseUrl. The main query loads every
     * row with no time filter, the sums cover 5 days, and user rows count from D−1 00:00:00. n is
     * not used.
     */
    public List<Model> getModel(int n) throws SQLException {
        System.out.println("start get db info.");
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(modelClickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Statement statement = null;
        try {
            statement = connection.createStatement();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Date now = new Date();
        // On day D the sums cover last_execution after D−5 00:00:00, and the user join covers
        // create_time from D−1 00:00:00 on.
        Date newDate = DateUtils.addDays(now, -5);
        Date newDate2 = DateUtils.addDays(now, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String paramTime2 = simpleDateFormat.format(newDate2) +" 00:00:00";
        String paramTime = simpleDateFormat.format(newDate) +" 00:00:00";

        String sql0 = "SELECT\n" +
                "\tsource_table,\n" +
                "\ttable_name_consumed,\n" +
                "\t`column`,\n" +
                "\tcolumn_consumed,\n" +
                "\tjob_id,\n" +
                "\tdb_instance,\n" +
                "\tsum(toInt8(number_of_executions)) as num1,\n" +
                "\tuser_name,\n" +
                "\tstmt_consumed\n" +
                "FROM\n" +
                "\tsqlflow.column_level_out_going\n" +
                "where\n" +
                "\tlast_execution > '"+paramTime+"'\n" +
                "group by\n" +
                "\tsource_table,\n" +
                "\ttable_name_consumed,\n" +
                "\t`column`,\n" +
                "\tcolumn_consumed,\n" +
                "\tjob_id,\n" +
                "\tdb_instance,\n" +
                "\tuser_name,\n" +
                "\tstmt_consumed;" ;
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(sql0);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        Map<String, Integer> countMap = new HashMap<>();
        while (rs.next()) {
            try {
                String key = rs.getString(1) + rs.getString(2) + rs.getString(3)
                        + rs.getString(4) + rs.getString(5) + rs.getString(6) + rs.getString(8) + rs.getString(9);
                countMap.put(key, rs.getInt(7));

            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }



        // Every row is loaded. Rows with no execution in the last five days have no sum and keep
        // their own number_of_executions.
        String sql = "select * from sqlflow.column_level_out_going; ";
        rs = null;
        try {
            rs = statement.executeQuery(sql);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        int rowCount = 0;
        Map<String, List<Model>> modelMap = new HashMap<String, List<Model>>();
        List<Model> result = new ArrayList<Model>();

        while (rs.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs.getString(1));
                model.setBatch_id(rs.getString(2));
                model.setDb_instance(rs.getString(3));
                model.setSource_table(rs.getString(4));
                model.setColumn(rs.getString(5));
                model.setTable_name_consumed(rs.getString(6));
                model.setColumn_consumed(rs.getString(7));
                model.setUser_name(rs.getString(8));
                model.setStmt_consumed(rs.getString(9));
                model.setFirst_execution(rs.getString(10));
                model.setLast_execution(rs.getString(11));
                model.setNumber_of_executions(rs.getInt(12));

                String countKey = model.getSource_table()+model.getTable_name_consumed()+model.getColumn()
                        +model.getColumn_consumed()+model.getJob_id() + model.getDb_instance() + model.getUser_name()  +model.getStmt_consumed();
                Integer count = countMap.get(countKey);
                if (count != null) {
                    model.setNumber_of_executions(count);
                }


                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                putListItemToMapOrDefaultMap(modelMap,key,model);
                result.add(model);
                rowCount++;
            } catch (Exception throwables) {
                throwables.printStackTrace();
            }
        }
        System.out.println(rowCount);
        countMap.clear();
        // The user join here filters only on create_time, so it is not tied to a time window of
        // loaded rows.
        String sql2 = "select b.* from sqlflow.column_level_out_going a inner join sqlflow.column_level_out_going_user b on a.job_id = b.job_id and a.batch_id = b.batch_id and a.stmt_consumed = b.stmt_consumed where `create_time` >= '"+paramTime2+"'; ";
        ResultSet rs2 = null;
        try {
            rs2 = statement.executeQuery(sql2);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        while (rs2.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs2.getString(1));
                model.setBatch_id(rs2.getString(2));
                model.setDb_instance(rs2.getString(3));
                model.setUser_name(rs2.getString(4));
                model.setStmt_consumed(rs2.getString(5));
                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                List<Model> models = modelMap.get(key);
                if (CollectionUtils.isEmpty(models)) {
                    continue;
                }
                for (Model dm : models) {
                    dm.setDb_instance(model.getDb_instance());
                    dm.setUser_name(model.getUser_name());
                }

                // As in getModel5, the first user row per key wins.
                modelMap.remove(key);
            } catch (Exception throwables) {
                throwables.printStackTrace();
            }
        }

        statement.close();
        connection.close();

        System.out.println("get db info success.");

        return result;
    }




    /**
     * Identical to getModel except that it connects through clickhouseUrl. n is not used.
     */
    public List<Model> getModel4(int n) throws SQLException {
        System.out.println("start get db info.");
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Connection connection = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Statement statement = null;
        try {
            statement = connection.createStatement();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Date now = new Date();
        // On day D the sums cover D−5 onward and the user join D−1 onward, from midnight in the
        // JVM's default time zone.
        Date newDate = DateUtils.addDays(now, -5);
        Date newDate2 = DateUtils.addDays(now, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String paramTime2 = simpleDateFormat.format(newDate2) +" 00:00:00";
        String paramTime = simpleDateFormat.format(newDate) +" 00:00:00";


        String sql0 = "SELECT\n" +
                "\tsource_table,\n" +
                "\ttable_name_consumed,\n" +
                "\t`column`,\n" +
                "\tcolumn_consumed,\n" +
                "\tjob_id,\n" +
                "\tdb_instance,\n" +
                "\tsum(toInt8(number_of_executions)) as num1,\n" +
                "\tuser_name,\n" +
                "\tstmt_consumed\n" +
                "FROM\n" +
                "\tsqlflow.column_level_out_going\n" +
                "where\n" +
                "\tlast_execution > '"+paramTime+"'\n" +
                "group by\n" +
                "\tsource_table,\n" +
                "\ttable_name_consumed,\n" +
                "\t`column`,\n" +
                "\tcolumn_consumed,\n" +
                "\tjob_id,\n" +
                "\tdb_instance,\n" +
                "\tuser_name,\n" +
                "\tstmt_consumed;" ;
        ResultSet rs = null;
        try {
            rs = statement.executeQuery(sql0);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        Map<String, Integer> countMap = new HashMap<>();
        while (rs.next()) {
            try {
                String key = rs.getString(1) + rs.getString(2) + rs.getString(3)
                        + rs.getString(4) + rs.getString(5) + rs.getString(6) + rs.getString(8) + rs.getString(9);
                countMap.put(key, rs.getInt(7));

            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }

        // Reads the whole table, positions 1–12, the same as getModel.
        String sql = "select * from sqlflow.column_level_out_going; ";
        rs = null;
        try {
            rs = statement.executeQuery(sql);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        int rowCount = 0;
        Map<String, List<Model>> modelMap = new HashMap<String, List<Model>>();
        List<Model> result = new ArrayList<Model>();

        while (rs.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs.getString(1));
                model.setBatch_id(rs.getString(2));
                model.setDb_instance(rs.getString(3));
                model.setSource_table(rs.getString(4));
                model.setColumn(rs.getString(5));
                model.setTable_name_consumed(rs.getString(6));
                model.setColumn_consumed(rs.getString(7));
                model.setUser_name(rs.getString(8));
                model.setStmt_consumed(rs.getString(9));
                model.setFirst_execution(rs.getString(10));
                model.setLast_execution(rs.getString(11));
                model.setNumber_of_executions(rs.getInt(12));

                String countKey = model.getSource_table()+model.getTable_name_consumed()+model.getColumn()
                        +model.getColumn_consumed()+model.getJob_id() + model.getDb_instance() + model.getUser_name()  +model.getStmt_consumed();
                Integer count = countMap.get(countKey);
                if (count != null) {
                    model.setNumber_of_executions(count);
                }

                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                // Grouped so the join pass below can update every Model sharing a job, batch and
                // statement.
                putListItemToMapOrDefaultMap(modelMap,key,model);
                result.add(model);
                rowCount++;
            } catch (Exception throwables) {
                throwables.printStackTrace();
            }
        }
        System.out.println(rowCount);
        countMap.clear();
        String sql2 = "select b.* from sqlflow.column_level_out_going a inner join sqlflow.column_level_out_going_user b on a.job_id = b.job_id and a.batch_id = b.batch_id and a.stmt_consumed = b.stmt_consumed where `create_time` >= '"+paramTime2+"'; ";
        ResultSet rs2 = null;
        try {
            rs2 = statement.executeQuery(sql2);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        while (rs2.next()) {
            try {
                Model model = new Model();
                model.setJob_id(rs2.getString(1));
                model.setBatch_id(rs2.getString(2));
                model.setDb_instance(rs2.getString(3));
                model.setUser_name(rs2.getString(4));
                model.setStmt_consumed(rs2.getString(5));
                String key = model.getJob_id()+model.getBatch_id()+model.getStmt_consumed();

                List<Model> models = modelMap.get(key);
                if (CollectionUtils.isEmpty(models)) {
                    continue;
                }
                for (Model dm : models) {
                    dm.setDb_instance(model.getDb_instance());
                    dm.setUser_name(model.getUser_name());
                }

                // The first user row per key wins; later duplicates are skipped.
                modelMap.remove(key);
            } catch (Exception throwables) {
                throwables.printStackTrace();
            }
        }

        statement.close();
        connection.close();

        System.out.println("get db info success.");

        return result;
    }





    /**
     * Builds the set of stored stmt_consumed values and the set of canonical forms of raw
     * ClickHouse SQL in a time window, counts the canonical forms found in the first set, and
     * prints at most five that are missing. Always returns "ok".
     */
    @PostMapping("t1")
    public String compareQliksenseToOutgoing() throws SQLException {
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        Connection connection1 = null;
        try {
            connection1 = DriverManager.getConnection(clickhouseUrl, null,
                    "CLICKHOUSE_PASSWORD");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Statement statement1 = null;
        ResultSet rs1 = null;
        try {
            statement1 = connection1.createStatement();
            // The backquotes are required because this table name contains a hyphen.
            String sql1 = "select stmt_consumed from sqlflow.`syngenta-outgoing`;";
            rs1 = statement1.executeQuery(sql1);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }

        Set<String> s1 = new HashSet<>();
        while (rs1.next()) {
            try {
                s1.add(rs1.getString(1));
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }

        Statement statement = null;
        ResultSet rs2 = null;
        try {
            // A second statement on the same connection. rs1 has already been read to the end, so
            // its rows are all in s1.
            statement = connection1.createStatement();
            String sql = "select rawsql from sqlflow.qliksense where `timestamp` >= '20221101T000000.000' and `timestamp` < '20221201T000000.000' and rawsql ilike '%mio%' and rawsql not like '%json%';";
            rs2 = statement.executeQuery(sql);
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        Set<String> s2 = new HashSet<>();
        while (rs2.next()) {
            try {
                String rawSql = rs2.getString(1);

                TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);  //根据数据库产品名称设置解析器
                sqlparser.sqltext = rawSql;  //把要解析的sql语句赋值给解析器
                int ret = sqlparser.parse();
                // Unparsable texts are left out of s2, so they count neither as matches nor as
                // misses.
                if(ret != 0){
                    continue;
                }
                String sql1 = sqlparser.sqlstatements.get(0).asCanonical();
                s2.add(sql1);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        int count = 0;
        int printedCount = 0;
        // Both sides are HashSets, so which five misses get printed depends on iteration order.
        for (String s : s2) {
            if (s1.contains(s)){
                count++;
            }else {
                if (printedCount < 5){
                    printedCount++;
                    System.out.println(s);
                    System.out.println();
                    System.out.println();
                }
            }
        }
        System.out.println();
        return "ok";

    }

    /**
     * Reads a UTF-8 file with every line ending rewritten as "\r\n", minus one trailing "\r\n".
     * Blank, missing or non-file paths throw a RuntimeException, and read failures return "". It
     * does no filesFolder check.
     */
    private String getSql(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            throw new RuntimeException("*** 传入参数filePath为空");
        }
        File file = new File(filePath);
        if (!file.exists()) {
            throw new RuntimeException("*** 传入参数filePath路径不存在");
        }
        if (!file.isFile()) {
            throw new RuntimeException("*** 传入参数filePath路径不是文件路径");
        }
        StringBuilder fileData = new StringBuilder();
        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             InputStreamReader inputFileReader = new InputStreamReader(fileInputStream, "utf-8");
             BufferedReader reader = new BufferedReader(inputFileReader)) {
            String tempString = null;
            String LINE_BREAK = "\r\n";
            while ((tempString = reader.readLine()) != null) {
                // readLine treats "\n", "\r" and "\r\n" alike, so "a\nb\n" becomes "a\r\nb\r\n"
                // and then "a\r\nb" once the trailing break is removed.
                fileData.append(tempString + LINE_BREAK);
            }
            String data = fileData.toString();
            // 去掉文件末尾的换行符
            if (data.endsWith(LINE_BREAK)) {
                // Only one line break is removed: "a\n\n" reads as lines "a" and "", becomes
                // "a\r\n\r\n", and ends as "a\r\n".
                data = data.substring(0, data.length() - LINE_BREAK.length());
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a file's text with lines joined by "\r\n" and no final break, or a fail result for
     * blank content or a read error. Argument problems throw a RuntimeException, which Spring
     * turns into an error response.
     */
    @PostMapping("get_content_from_file")
    public RestResult readFile(@RequestParam("filePath") String filePath) {
        if (StringUtils.isBlank(filePath)) {
            throw new RuntimeException("*** 传入参数filePath为空");
        }
        File file = new File(filePath);
        // The folder check runs before the existence check, so a path outside filesFolder gets the
        // folder error even if it does not exist.
        if (!FileUtil.isInFolder(file, filesFolder)) {
            throw new RuntimeException("*** 传入参数filePath路径不在允许读取的目录内");
        }
        if (!file.exists()) {
            throw new RuntimeException("*** 传入参数filePath路径不存在");
        }
        if (!file.isFile()) {
            throw new RuntimeException("*** 传入参数filePath路径不是文件路径");
        }
        StringBuilder fileData = new StringBuilder();
        // The same string that passed the checks is opened.
        try (FileInputStream fileInputStream = new FileInputStream(filePath);
             InputStreamReader inputFileReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(inputFileReader)) {
            String tempString = null;
            String LINE_BREAK = "\r\n";
            while ((tempString = reader.readLine()) != null) {
                fileData.append(tempString + LINE_BREAK);
            }
            String data = fileData.toString();
            // 去掉文件末尾的换行符
            if (data.endsWith(LINE_BREAK)) {
                data = data.substring(0, data.length() - LINE_BREAK.length());
            }
            // An empty file or one holding only whitespace or blank lines gives a fail result. For
            // example, "\n\n" reads as "\r\n" after trimming, which is blank.
            if (StringUtils.isBlank(data)) {
                return RestResult.fail("读取文件异常：文件数据为空");
            } else {
                return RestResult.success(data);
            }
        } catch (Exception e) {
            // Read errors become a fail result with the exception message rather than an
            // exception.
            return RestResult.fail("读取文件异常：" + e.getMessage());
        }
    }


    /**
     * Reads several comma-separated files and joins their non-blank contents. Every entry except
     * the one at the last index is followed by "@#,". Files "a,b,c" holding A, B and C give
     * "A@#,B@#,C"; if c is blank the result is "A@#,B@#,".
     */
    @PostMapping("get_content_from_file2")
    public RestResult readFile2(@RequestParam("filePath") String filePaths) {
        if (StringUtils.isBlank(filePaths)) {
            throw new RuntimeException("*** 传入参数filePath为空");
        }

        // split drops trailing empty strings, so "a,b," yields two paths. Spaces are kept, so "a,
        // b" asks for " b".
        String[] split = filePaths.split(",");
        String filePath = null;
        File file = null;
        StringBuilder joiner = new StringBuilder();

        for (int j = 0; j < split.length; j++) {
            filePath = split[j];
            file = new File(filePath);
            // Each path is checked just before it is read. A bad later path throws and discards
            // the text already gathered from earlier files.
            if (!FileUtil.isInFolder(file, filesFolder)) {
                throw new RuntimeException("*** 传入参数filePath路径不在允许读取的目录内");
            }
            if (!file.exists()) {
                throw new RuntimeException("*** 传入参数filePath路径不存在");
            }
            if (!file.isFile()) {
                throw new RuntimeException("*** 传入参数filePath路径不是文件路径");
            }

            StringBuilder fileData = new StringBuilder();
            try (FileInputStream fileInputStream = new FileInputStream(filePath);
                 InputStreamReader inputFileReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                 BufferedReader reader = new BufferedReader(inputFileReader)) {
                String tempString = null;
                String LINE_BREAK = "\r\n";
                while ((tempString = reader.readLine()) != null) {
                    fileData.append(tempString).append(LINE_BREAK);
                }
                String data = fileData.toString();
                // 去掉文件末尾的换行符
                if (data.endsWith(LINE_BREAK)) {
                    data = data.substring(0, data.length() - LINE_BREAK.length());
                }
                if (StringUtils.isBlank(data)) {
                    // A blank file adds nothing, not even the separator.
                    continue;
                } else {
                    // The test uses the entry's position in split, not its position among
                    // non-blank files.
                    if (j==split.length -1){
                        joiner.append(data);
                    }else {
                        joiner.append(data).append("@#").append(",");
                    }
                }
            } catch (Exception e) {
                // A read error on any file ends the whole request with a fail result.
                return RestResult.fail("读取文件异常：" + e.getMessage());
            }
        }



        return RestResult.success(joiner.toString());
    }


    // 接收上传的文件并保存为csv
    @PostMapping("upload_metadata_by_sql")
    public RestResult uploadSql(@RequestParam("file") MultipartFile uploadFile) {
        // Stores the uploaded bytes at a fixed path, replacing any file already there. The
        // uploaded file's own name is not used, and "成功了" is returned on success.
        InputStream inputStream = null;
        FileOutputStream fileOut = null;
        try {
            inputStream = uploadFile.getInputStream();
            File file = new File("/wings/svv_external_columns.csv");
            // The result of delete is not checked. The FileOutputStream below truncates an
            // existing file anyway.
            if (file.exists()) {
                file.delete();
            }
            fileOut = new FileOutputStream("/wings/svv_external_columns.csv");
            // Copies the whole upload stream to the file; flush pushes out any buffered bytes
            // before the streams are closed.
            IOUtils.copy(inputStream, fileOut);
            fileOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return RestResult.fail("上传文件异常：" + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    // Both streams are closed in one try, so if closing the input throws, the
                    // output is not closed.
                    inputStream.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return RestResult.success("成功了");
    }

    /**
     * Sets the statement's parameters 1, 2, ... to the values, in order.
     */
    private static void setStrings(PreparedStatement statement, List<String> values) throws SQLException {
        // JDBC parameters are numbered from 1, so value i goes to index i + 1. An empty list binds
        // nothing. A list longer than the statement's placeholder count makes setString throw
        // SQLException.
        for (int i = 0; i < values.size(); i++) {
            statement.setString(i + 1, values.get(i));
        }
    }

    /**
     * Appends v to the list stored under key, creating that list when the key is absent or maps to
     * an empty list. A null v is ignored and leaves the map unchanged. For example, adding v1 and
     * then v2 under k gives k → [v1, v2], both in one list. The put matters only for a new list;
     * for an existing one it stores the same list again.
     */
    public static <K, T> void putListItemToMapOrDefaultMap(Map<K, List<T>> m, K key, T v) {
        if (Objects.isNull(v)) {
            return;
        }
        List<T> ts = m.get(key);
        if (CollectionUtils.isEmpty(ts)) {
            ts = Lists.newArrayList();
        }
        ts.add(v);
        m.put(key, ts);
    }

}
