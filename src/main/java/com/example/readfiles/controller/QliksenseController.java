/*
 * Serves a GET endpoint that reads a CSV from inside files.folder and returns its SELECT
 * statements as a JSON list of QlikModel. readCSV takes the file path, start time, end time and
 * SQL from each row and keeps only SELECT text; format rewrites generated names through
 * replaceRules, parses with the Redshift dialect and returns the canonical form, or - when the
 * text cannot be kept.
 */
package com.example.readfiles.controller;

import com.alibaba.fastjson.JSONObject;
import com.example.readfiles.common.QlikModel;
import com.example.readfiles.common.RestResult;
import com.example.readfiles.util.FileUtil;
import com.opencsv.CSVReader;

import evriro.gsqlparser.EDbVendor;
import evriro.gsqlparser.TBaseType;
import evriro.gsqlparser.TGSqlParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class QliksenseController {
    // Regex -> replacement rules applied to SQL text before parsing
    private static Map<String, String> replaceRules = new HashMap<String, String>() {{
                // Each key is a regex applied with replaceAll; because the map is a HashMap, rules
                // run in no fixed order, so keep their matches from overlapping. Example:
                // t_12345678_1234_56 becomes t_MMDDYYYY_HHMM_SS, and a suffix of twelve or more
                // digits such as _1234567890123 becomes _placeholder.
                put("_(\\d{8}_\\d{4}_\\d{2})","_MMDDYYYY_HHMM_SS");
                put("(?i)public_mio\\d+_.+?_\\d+_at_\\d+_\\d+\\.", "public.");
                put("(?i)mio_[a-zA-Z]\\d+\\.", "mio.");
                put("(?i)mio_.+?_system\\.", "mio.");
                // In a replacement string \= yields a literal =, so =mio_a1 becomes =mio.
                put("(?i)\\=mio_[a-zA-Z]\\d+", "\\=mio");
                put("(?i)\\=mio_.+?_system", "\\=mio");
                put("_\\d{12,}", "_placeholder");
                put("_([0-9a-f]{32})", "_placeholder");
                put("_(5[0-9a-f]{12})", "_placeholder");
    }};

    @Value("${files.folder}")
    private String filesFolder;

    @GetMapping("qlik_getInfo")
    public RestResult getInfo(String file) {
        // Rejects a path that FileUtil.isInFolder does not accept for files.folder before any file
        // is opened; the exception aborts the request.
        if (!FileUtil.isInFolder(new File(file), filesFolder)) {
            throw new RuntimeException("*** 传入参数file路径不在允许读取的目录内");
        }
        // The list is serialized to a JSON string first, so the result carries that string rather
        // than the objects.
        return RestResult.success(JSONObject.toJSONString(readCSV(file)));
    }


    /**
     * Applies every replaceRules entry in turn to the running result, so a later rule sees text
     * already changed by earlier ones.
     */
    private static String replaceRuleMapping(String sql){
        Iterator<Map.Entry<String, String>> iterator = replaceRules.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, String> entry=iterator.next();
            String k=entry.getKey();
            String v=entry.getValue();
            sql = sql.replaceAll(k, v);
        }
        return sql;
    }


    public static void main(String[] args) {
        TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);
        sqlparser.sqltext = replaceRuleMapping("select * from t");
        TBaseType.as_canonical_f_decrypt_replace_password = true;
        TBaseType.clearCryptFunctions();
        TBaseType.addToCryptFunctions("f_decrypt",2);
        TBaseType.addToCryptFunctions("f_aes_decrypt_ecb_ctr",2);
        TBaseType.addToCryptFunctions("f_aes_decrypt_ecb_ctr_copy",2);

        int ret = sqlparser.parse();
        if (ret == 0) {
            System.out.println("dsds");
        }
    }

    /**
     * 解析csv
     *
     * @param fileName
     * @return
     */
    private static List<QlikModel> readCSV(final String fileName) {
        CSVReader reader = null;
        List<QlikModel> modelList = new ArrayList<>();
        try {
            // 拿到CSVReader对象
            reader = new CSVReader(new FileReader(fileName));
            // 逐行读取文件
            String[] line;
            // Every row needs at least four cells; a shorter row throws inside the try and ends
            // the whole read as a RuntimeException, discarding rows already collected.
            while ((line = reader.readNext()) != null) {
                String filename = line[0];
                String timestamp = line[1];
                String end_timestamp = line[2];
                String rawsql = line[3];
                if(null == rawsql || "".equals(rawsql)){
                    continue;
                }
                // Trimming and lowercasing first lets the prefix test below match any case, e.g. "
                // SQL SELECT a FROM t" becomes "select a from t"; string literals are lowercased
                // too.
                rawsql = rawsql.trim().toLowerCase().replaceAll("sql select ", "select ");
                if (rawsql.startsWith("select ")) {
                    String SQL = QliksenseController.format(rawsql);
                    // A - from format means the parse failed on text without json.
                    if ("-".equals(SQL)) {
                        continue;
                    }
                    QlikModel qlikModel = new QlikModel();
                    qlikModel.setQliksense_environment("PROD");
                    String[] split = filename.split("/");
                    // The app id is the last path segment up to its first dot, e.g. apps/sales.x.y
                    // gives sales.
                    qlikModel.setQliksense_app_id(split[split.length - 1].split("\\.")[0]);
                    qlikModel.setQuery_start_datetime(timestamp);
                    qlikModel.setQuery_end_datetime(end_timestamp);
                    qlikModel.setQuery_stmt(SQL);
                    modelList.add(qlikModel);
                }
            }
            return modelList;
        } catch (final Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // 关闭IO流资源
            if (null != reader) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String format(String sql) {
        // The crypt-function settings are global: a statement sets and reads them under this lock, as
        // FileController.testReplaceFdecrypt2 does.
        synchronized (TBaseType.class) {
            TGSqlParser sqlparser = new TGSqlParser(EDbVendor.dbvredshift);
            sqlparser.sqltext = replaceRuleMapping(sql);
            TBaseType.as_canonical_f_decrypt_replace_password = true;
            TBaseType.clearCryptFunctions();
            TBaseType.addToCryptFunctions("f_decrypt",2);
            TBaseType.addToCryptFunctions("f_aes_decrypt_ecb_ctr",2);
            TBaseType.addToCryptFunctions("f_aes_decrypt_ecb_ctr_copy",2);
            // A failed parse of text containing json returns the text as given, unrewritten and
            // not canonical.
            if ((sqlparser.parse() != 0) && sql.contains("json")) {
                return sql;
            }
            if (sqlparser.parse() == 0) {
                // Only the first parsed statement is returned; any later statements in the text
                // are dropped.
                return sqlparser.sqlstatements.get(0).asCanonical();
            } else {
                return "-";
            }
        }
    }
}
