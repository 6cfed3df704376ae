/*
 * Serves GET test2/test, which merges SQL text from ClickHouse into a JSON dataset file. It reads
 * the file into one string, queries sqlflow.sql_table for a fixed job_id, parses the JSON into
 * Relationships and writes the third column of each row into the relationship at the same
 * position, then saves the result as pretty-printed JSON to a second file through writeFile.
 */
package com.example.readfiles.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("test2")
@RestController
public class Test2 {
    @Value("${clickhouse.url}")
    private String clickhouseUrl;

    @GetMapping("test")
    public String test() throws SQLException, IOException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = DriverManager.getConnection(clickhouseUrl, null, "<password>");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
            throw throwables;
        }
        try {
            Class.forName("ru.yandex.clickhouse.ClickHouseDriver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        String fileName = "D:\\project\\vendor\\note\\patents\\python\\data\\dataset.json";
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            String line = null;
            // Lines are appended without separators, so the JSON must not depend on line breaks
            // inside string values.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        String jobId = "984342a39566444e823b5625a60efbff";
        String sql3 = "select * from sqlflow.sql_table where job_id='" + jobId + "'";
        statement = connection.prepareStatement(sql3);
        // The JDBC timeout is in seconds, so 5000000 allows about 58 days.
        statement.setQueryTimeout(5000000);
        resultSet = statement.executeQuery();
        Relationships relationships = JSONObject.parseObject(sb.toString(), Relationships.class);
        List<Relationship> relationships1 = relationships.getRelationships();
        int i = 0;
        // The n-th row fills the n-th relationship, so the match depends on the order rows come
        // back in; rows beyond the list size throw inside the try and are ignored.
        while (resultSet.next()) {
            // JDBC columns are 1-based, so this is the table's third column.
            final String sqlText = resultSet.getString(3);
            try {
                Relationship relationship = relationships1.get(i++);
                relationship.setSqlText(sqlText);
            } catch (Exception e) {

            }
        }
        resultSet.close();
        statement.close();
        connection.close();
        writeFile("D:\\project\\vendor\\note\\patents\\python\\data\\dataset2.json", relationships);
        return "ok";
    }

    /**
     * 指定file写入内容
     *
     * @param filePath
     * @param value
     * @throws IOException
     */
    public static void writeFile(final String filePath, final Object value) throws IOException {
        // 根据文件路径创建缓冲输出流
        final File file = new File(filePath);
        // createNewFile only makes an empty file if none exists; newOutputStream then creates or
        // truncates it anyway, so old content is replaced.
        file.createNewFile();
        final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(filePath)), StandardCharsets.UTF_8));
        // Output is indented, keeps null fields as null keys, and writes dates with fastjson's
        // default date format.
        writer.write(JSON.toJSONString(value, SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat));
        writer.flush();
        writer.close();
    }
}
