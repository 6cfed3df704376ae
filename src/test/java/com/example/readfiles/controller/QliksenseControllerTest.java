/*
 * Tests /qlik_getInfo, which turns a CSV of query log lines from the served temporary folder into
 * JSON rows, and the class's main.
 */
package com.example.readfiles.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.readfiles.JobTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class QliksenseControllerTest extends JobTest {

    @Test
    void qlikGetInfoKeepsTheSelectsThatParseWithTheirNamesReplaced(@TempDir Path dir) throws Exception {
        // Each line holds the app path, start time, end time and statement. Only the first is a
        // parsable SELECT; the others are empty, a LOAD and an unparsable select.
        Path csv = Files.writeString(dir.resolve("queries.csv"), String.join("\n",
                "/apps/abc123.qvf,20221103T100000.000,20221103T100100.000,"
                        + "SQL SELECT a FROM public_mio123_app_1_at_2_3.sales_20221101_1200_00",
                "/apps/abc123.qvf,20221103T100000.000,20221103T100100.000,",
                "/apps/abc123.qvf,20221103T100000.000,20221103T100100.000,LOAD * FROM x",
                "/apps/abc123.qvf,20221103T100000.000,20221103T100100.000,select from where"));

        JSONObject result = JSONObject.parseObject(http.getForObject("/qlik_getInfo?file={f}", String.class, csv));
        // The kept row drops the SQL prefix, takes the app id abc123 from the file name and the
        // environment PROD, and turns the app schema into public and the table's date-time suffix
        // into MMDDYYYY_HHMM_SS.
        assertThat(JSONArray.parseArray(result.getString("data"))).containsExactly(JSONObject.parseObject(
                "{\"qliksense_environment\":\"PROD\",\"qliksense_app_id\":\"abc123\","
                        + "\"query_start_datetime\":\"20221103T100000.000\",\"query_end_datetime\":\"20221103T100100.000\","
                        + "\"query_stmt\":\"SELECT a FROM public.sales_MMDDYYYY_HHMM_SS\"}"));
    }

    @Test
    void qlikGetInfoFailsOnAMissingFileOrOneOutsideItsFolder(@TempDir Path dir) {
        // A missing file and a path outside the served folder both end in a server error, not a
        // failure body.
        assertThat(http.getForEntity("/qlik_getInfo?file={f}", String.class, dir.resolve("missing.csv"))
                .getStatusCode().is5xxServerError()).isTrue();
        assertThat(http.getForEntity("/qlik_getInfo?file={f}", String.class, dir + "/../../etc/passwd")
                .getStatusCode().is5xxServerError()).isTrue();
    }

    @Test
    void mainParsesItsStatement(CapturedOutput output) {
        QliksenseController.main(new String[0]);

        // main parses a fixed statement and prints; the test checks only that dsds appears in the
        // output.
        assertThat(output.getOut()).contains("dsds");
    }
}
