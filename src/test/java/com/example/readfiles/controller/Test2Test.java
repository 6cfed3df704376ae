/*
 * Checks that /test2/test reads the dataset JSON, fills each relationship's sqlText from the
 * sql_table rows of one job, and writes the result to a second file.
 */
package com.example.readfiles.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.example.readfiles.JobTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class Test2Test extends JobTest {
    /** Test2's Windows file names, which are plain relative names here. */
    private static final Path DATASET = Paths.get("D:\\project\\vendor\\note\\patents\\python\\data\\dataset.json");
    private static final Path DATASET2 = Paths.get("D:\\project\\vendor\\note\\patents\\python\\data\\dataset2.json");

    @Test
    void setsEachRelationshipsSqlTextFromTheJobsRowsKeepingEveryField() throws Exception {
        clickhouse("TRUNCATE TABLE sqlflow.sql_table");
        // Two rows of the job the endpoint reads, numbered 1 and 2, and one row of another job
        // that must not be used.
        clickhouse("INSERT INTO sqlflow.sql_table VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                "984342a39566444e823b5625a60efbff", "1", "select a from t", "another job", "1", "select c from v",
                "984342a39566444e823b5625a60efbff", "2", "insert into u select b from t");
        // r1 has nested objects and a number and r2 an extra key, to show that every field
        // survives; r3 has no matching row.
        Files.writeString(DATASET, "{\"relationships\":[{\"id\":\"r1\",\"target\":{\"column\":\"a\"},"
                + "\"sources\":[{\"column\":\"b\"}],\"weight\":1.5},{\"id\":\"r2\",\"type\":\"fdd\"},{\"id\":\"r3\"}]}");
        // Both files are relative to the working directory, so finally deletes them.
        try {
            assertThat(http.getForObject("/test2/test", String.class)).isEqualTo("ok");
            // Compared as parsed objects, so key order and spacing don't matter. r1 gets row 1's
            // text and r2 row 2's; r3, with no third row, gets no sqlText key at all.
            assertThat(JSONObject.parseObject(Files.readString(DATASET2))).isEqualTo(JSONObject.parseObject(
                    "{\"relationships\":[{\"id\":\"r1\",\"target\":{\"column\":\"a\"},\"sources\":[{\"column\":\"b\"}],"
                            + "\"weight\":1.5,\"sqlText\":\"select a from t\"},"
                            + "{\"id\":\"r2\",\"type\":\"fdd\",\"sqlText\":\"insert into u select b from t\"},{\"id\":\"r3\"}]}"));
        } finally {
            Files.deleteIfExists(DATASET);
            Files.deleteIfExists(DATASET2);
        }
    }
}
