/*
 * Integration tests for the FileController endpoints. Each test empties and fills ClickHouse or
 * Redshift tables, then calls an endpoint over HTTP (or getModel2 and main directly). It then
 * checks the response, the rows written back, or what the endpoint printed, which
 * OutputCaptureExtension captures. The outgoing-column tests share writeOutgoingColumns, whose
 * dates are relative to today, so the day windows the tests expect hold on any run.
 */
package com.example.readfiles.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.readfiles.JobTest;
import com.example.readfiles.common.Model;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;

@ExtendWith(OutputCaptureExtension.class)
class FileControllerTest extends JobTest {
    /**
     * The rows written and the expected summaries both use this one value, so they agree.
     */
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    @Autowired
    private FileController fileController;

    @Test
    void compareType1StoresTheHashesOfEachStatementThatParses() throws Exception {
        // Both tables are emptied so that containsExactly sees only the rows of this call.
        clickhouse("TRUNCATE TABLE sqlflow.NewTable_2");
        clickhouse("TRUNCATE TABLE sqlflow.NewTable_1");
        // Only the first of these three statements is expected to yield a row; the dash and the
        // plain words are not SQL.
        clickhouse("INSERT INTO sqlflow.NewTable_2 VALUES (?, ?), (?, ?), (?, ?)",
                "a.qvf", "SQL SELECT  a FROM t", "b.qvf", "-", "c.qvf", "not a statement");

        assertThat(http.getForObject("/compare?type=1", String.class)).isEqualTo("ok");
        // The stored row is the file name followed by two 32-digit hex hashes.
        assertThat(clickhouseRows("SELECT * FROM sqlflow.NewTable_1")).containsExactly(List.of("a.qvf",
                "e5d390f7ec47ce2f4592a346660a872d", "6af420a03f42c6d9cc14b1d40baa100d"));
    }

    @Test
    void compareType2StoresTheHashesOfTheOutgoingRedshiftStatements() throws Exception {
        redshift("TRUNCATE mio099_lineage_fact");
        // Only the smartmart-out row g1 is expected in NewTable; the smartmart-in row g2 is
        // skipped.
        redshift("INSERT INTO mio099_lineage_fact (fact_guid, record_type, query_stmt) VALUES (?, ?, ?), (?, ?, ?)",
                "g1", "smartmart-out", "select b from u", "g2", "smartmart-in", "select a from t");
        clickhouse("TRUNCATE TABLE sqlflow.NewTable");

        assertThat(http.getForObject("/compare?type=2", String.class)).isEqualTo("ok");
        assertThat(clickhouseRows("SELECT * FROM sqlflow.NewTable")).containsExactly(List.of("g1",
                "be5b8502287d679f1cc150a6d1d0dcc9", "6d41c29d26bc0efa2f6df6947d7c3f71"));
    }

    @Test
    void saveAlationStoresARowOnceAndRefusesItTheSecondTime() throws Exception {
        clickhouse("TRUNCATE TABLE sqlflow.alation_new");
        // Predicates is present but empty, and the stored row holds nan in that column.
        String url = "/save_alation?SOURCE=s3&SOURCE_TABLE=tbl&SPECTRUM_COLUMN=col&SPECTRUM_TABLE=spec&Predicates=";

        assertThat(http.getForObject(url, String.class)).isEqualTo("{\"result\":\"1\"}");
        // The same query a second time answers 0 and adds no row, so the table keeps only the one
        // row below.
        assertThat(http.getForObject(url, String.class)).isEqualTo("{\"result\":\"0\"}");
        assertThat(clickhouseRows("SELECT * FROM sqlflow.alation_new")).containsExactly(
                List.of("s3", "tbl", "col", "spec", "nan", "7da74e566ed1dc1b1da94071a91ce357"));
    }

    @Test
    void saveAlation2CopiesEveryAlationRowWithItsHash() throws Exception {
        clickhouse("TRUNCATE TABLE sqlflow.alation");
        clickhouse("TRUNCATE TABLE sqlflow.alation_new");
        // The two rows differ only in their fifth column, so the copied rows get different hashes.
        clickhouse("INSERT INTO sqlflow.alation VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                "a", "b", "c", "d", "e", "a", "b", "c", "d", "x = 'y'");

        // This endpoint answers a bare 1, not the RS JSON of /save_alation.
        assertThat(http.getForObject("/save_alation2", String.class)).isEqualTo("1");
        assertThat(clickhouseRows("SELECT * FROM sqlflow.alation_new")).containsExactlyInAnyOrder(
                List.of("a", "b", "c", "d", "e", "ab56b4d92b40713acc5af89985d4b786"),
                List.of("a", "b", "c", "d", "x = 'y'", "055551d47f3df3dc7a5f1f7a2a49b1c2"));
    }

    @Test
    void compare2Type1CountsNovemberQliksenseStatementsAgainstRedshift(CapturedOutput output) throws Exception {
        clickhouse("TRUNCATE TABLE sqlflow.qliksense");
        // Four rows: three that the test name calls November and one a month later, holding a
        // plain select, a LOAD, an sql-prefixed fragment and another select.
        clickhouse("INSERT INTO sqlflow.qliksense VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                "a.qvf", "20221103T100000.000", "select a from t",
                "a.qvf", "20221104T100000.000", "load * from x",
                "a.qvf", "20221105T100000.000", "sql select from",
                "a.qvf", "20221215T100000.000", "select late from t");
        redshift("TRUNCATE mio099_lineage_fact");
        // Two smartmart-out rows whose update times are a year apart.
        redshift("INSERT INTO mio099_lineage_fact (record_type, query_stmt, mio_update_date_time) VALUES "
                + "(?, ?, '2023-01-05'), (?, ?, '2022-01-05')", "smartmart-out", "select a from t",
                "smartmart-out", "select old from t");

        assertThat(http.getForObject("/compare2?type=1", String.class)).isEqualTo("ok");
        // list11 counts three of the four rows and list2 one of the two Redshift rows; the LOAD
        // and the sql-prefixed statements are printed under the labels 112 and 22.
        assertThat(output.getOut()).contains("list1 :2\n", "list2 :1\n", "list11 :3\n", "set1 :1\n",
                "112 :load * from x", "22 :sql select from", "3去重后重复的 :1\n");

        // A second run holding only a LOAD statement must still answer ok, so the endpoint copes
        // with nothing to compare.
        clickhouse("TRUNCATE TABLE sqlflow.qliksense");
        clickhouse("INSERT INTO sqlflow.qliksense VALUES (?, ?, ?)", "a.qvf", "20221104T100000.000", "load * from x");
        assertThat(http.getForObject("/compare2?type=1", String.class)).isEqualTo("ok");
    }

    @Test
    void compare2Type2CountsRedshiftQliksenseStatements(CapturedOutput output) throws Exception {
        redshift("TRUNCATE mio099_t_lineage_qliksense_fact, mio099_t_lineage_fact");
        // Three statements, two of them on mio tables; one of them also appears in
        // mio099_t_lineage_fact.
        redshift("INSERT INTO mio099_t_lineage_qliksense_fact (query_start_datetime, query_stmt) VALUES "
                + "('2022-11-03', ?), ('2022-11-04', ?), ('2022-11-05', ?)",
                "select a from mio.t", "select b from mio.u", "select c from x");
        redshift("INSERT INTO mio099_t_lineage_fact (query_stmt, mio_update_date_time) VALUES (?, '2023-01-05')",
                "select a from mio.t");

        assertThat(http.getForObject("/compare2?type=2", String.class)).isEqualTo("ok");
        assertThat(output.getOut()).contains("type1 end 1\n", "type2 end 2\n");
    }

    @Test
    void formatGivesTheCanonicalFormOrADashWhenTheStatementDoesNotParse() {
        // TestRestTemplate URL-encodes the {sql} variable, so the spaces and the newline reach the
        // endpoint intact; the answer collapses the spacing, upper-cases the keywords and writes
        // commas as ", ".
        assertThat(http.getForObject("/format?sql={sql}", String.class, "select  a ,b\n from   t"))
                .isEqualTo("SELECT a, b FROM t");
        // A statement that does not parse answers a single dash, not an error.
        assertThat(http.getForObject("/format?sql={sql}", String.class, "select from where")).isEqualTo("-");
    }

    @Test
    void mainPrintsItsSampleWithThePasswordMasked(CapturedOutput output) {
        // main needs no Spring context and only prints, so the test calls it directly.
        FileController.main(new String[0]);

        assertThat(output.getOut()).contains("SELECT * FROM public.usecase_qlik_mio032_act "
                + "WHERE f_decrypt(\"grower name\", '***') = 'placeholder_str'");
    }

    @Test
    void decryptSortsStatementsByWhetherTheirPasswordIsMasked(CapturedOutput output) throws Exception {
        redshift("TRUNCATE mio099_lineage_fact");
        // Four statements: a crypt function with a literal password, f_decrypt without a password
        // argument, f_decrypt already holding '***', and one with no such function. The totals
        // below count only the first two.
        redshift("INSERT INTO mio099_lineage_fact (query_stmt) VALUES (?), (?), (?), (?)",
                "select f_aes_decrypt_ecb_ctr(a, 'pw') from t", "select decrypt_note, f_decrypt(b) from t",
                "select f_decrypt(a, '***') from t", "select a from t");
        // The endpoint writes its three files into the working directory, so finally removes them
        // whatever the assertions give.
        try {
            assertThat(http.getForObject("/decrypt", String.class)).isEqualTo("ok");
            // jiami.txt gets the canonical form with the password masked; nojiami.txt gets the
            // canonical form and nojiami-yuanshi.txt the statement as stored. isEqualTo shows that
            // each file holds exactly one statement.
            assertThat(Files.readString(Paths.get("jiami.txt"))).isEqualTo(
                    "SELECT f_aes_decrypt_ecb_ctr(a, '***') FROM t");
            assertThat(Files.readString(Paths.get("nojiami.txt"))).isEqualTo(
                    "SELECT decrypt_note, f_decrypt(b) FROM t");
            assertThat(Files.readString(Paths.get("nojiami-yuanshi.txt"))).isEqualTo(
                    "select decrypt_note, f_decrypt(b) from t");
            assertThat(output.getOut()).contains("总共：2\n", "加密的：1\n", "不加密的：1\n");
        } finally {
            for (String name : new String[]{"jiami.txt", "nojiami.txt", "nojiami-yuanshi.txt"}) {
                Files.deleteIfExists(Paths.get(name));
            }
        }
    }

    /** j1 ran 2 times yesterday, 5 times three days ago and once 20 days ago; j2 4 times yesterday afternoon. */
    private void writeOutgoingColumns() throws Exception {
        // Relative dates put the rows one, three and twenty days back on any run, so each window
        // the tests expect always picks the same rows.
        String threeDaysAgo = LocalDate.now().minusDays(3).toString();
        String twentyDaysAgo = LocalDate.now().minusDays(20).toString();
        clickhouse("TRUNCATE TABLE sqlflow.column_level_out_going");
        clickhouse("TRUNCATE TABLE sqlflow.column_level_out_going_user");
        // Twelve columns: the second of the two times is what the summaries show as last
        // execution, and the last value is the run count.
        String insert = "INSERT INTO sqlflow.column_level_out_going VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        clickhouse(insert, "j1", "b1", "dbA", "src.t1", "c1", "mio.t", "c1", "u1", "select c1 from mio.t",
                YESTERDAY + " 08:00:00", YESTERDAY + " 09:00:00", "2");
        clickhouse(insert, "j1", "b1", "dbA", "src.t1", "c1", "mio.t", "c1", "u1", "select c1 from mio.t",
                threeDaysAgo + " 08:00:00", threeDaysAgo + " 09:00:00", "5");
        clickhouse(insert, "j1", "b1", "dbA", "src.t1", "c1", "mio.t", "c1", "u1", "select c1 from mio.t",
                twentyDaysAgo + " 08:00:00", twentyDaysAgo + " 09:00:00", "1");
        clickhouse(insert, "j2", "b2", "dbB", "src.t2", "c2", "mio.u", "c2", "u2", "select c2 from mio.u",
                YESTERDAY + " 13:00:00", YESTERDAY + " 14:00:00", "4");
        // This row names j1 and b1, which is why j1's summaries show dbUser and realUser while j2
        // keeps dbB and u2 from its own row.
        clickhouse("INSERT INTO sqlflow.column_level_out_going_user VALUES (?, ?, ?, ?, ?, ?)",
                "j1", "b1", "dbUser", "realUser", "select c1 from mio.t", YESTERDAY + " 01:00:00");
    }

    private static List<Model> models(String restResult) {
        // data is itself a JSON array held as a string, so the body is parsed twice.
        return JSON.parseArray(JSONObject.parseObject(restResult).getString("data"), Model.class);
    }

    /**
     * Puts one model on one line, so a whole row can be checked with one string.
     */
    private static String summary(Model m) {
        return m.getJob_id() + " " + m.getLast_execution() + " " + m.getNumber_of_executions() + " "
                + m.getDb_instance() + " " + m.getUser_name();
    }

    @Test
    void getInfoGivesAHalfDayOfYesterdayWithThirtyDayCountsAndUserRows() throws Exception {
        writeOutgoingColumns();

        // type=1 keeps j1, whose run yesterday ended in the morning, with 8 = 2 + 5 + 1, since all
        // three of its runs fall within thirty days.
        assertThat(models(http.getForObject("/getInfo?type=1", String.class))).extracting(FileControllerTest::summary)
                .containsExactly("j1 " + YESTERDAY + " 09:00:00 8 dbUser realUser");
        // type=2 keeps j2, which ran yesterday afternoon, with its 4.
        assertThat(models(http.getForObject("/getInfo?type=2", String.class))).extracting(FileControllerTest::summary)
                .containsExactly("j2 " + YESTERDAY + " 14:00:00 4 dbB u2");
    }

    @Test
    void getModel2GivesTheRowsOfTheLastTwoDaysWithUserRows() throws Exception {
        writeOutgoingColumns();

        // Only yesterday's rows fall in the last two days, so j1 counts just its 2 and j2 its 4.
        assertThat(fileController.getModel2()).extracting(FileControllerTest::summary).containsExactlyInAnyOrder(
                "j1 " + YESTERDAY + " 09:00:00 2 dbUser realUser", "j2 " + YESTERDAY + " 14:00:00 4 dbB u2");
    }

    @Test
    void getInfo2GivesEveryRowWithFiveDayCounts() throws Exception {
        writeOutgoingColumns();

        // All four rows come back. Five days reach j1's runs of yesterday and three days ago, 2 +
        // 5 = 7, but not its run twenty days back. The expected j1 line carries the time of three
        // days ago.
        assertThat(models(http.getForObject("/getInfo2?n=1", String.class))).hasSize(4).extracting(FileControllerTest::summary)
                .contains("j1 " + LocalDate.now().minusDays(3) + " 09:00:00 7 dbUser realUser",
                        "j2 " + YESTERDAY + " 14:00:00 4 dbB u2");
    }

    @Test
    void getInfo4GivesEveryRowWithFiveDayCounts() throws Exception {
        writeOutgoingColumns();

        // Same four rows and counts as getInfo2, but the expected j1 line carries yesterday's
        // time.
        assertThat(models(http.getForObject("/getInfo4?n=1", String.class))).hasSize(4).extracting(FileControllerTest::summary)
                .contains("j1 " + YESTERDAY + " 09:00:00 7 dbUser realUser", "j2 " + YESTERDAY + " 14:00:00 4 dbB u2");
    }

    @Test
    void refreshPrintsTheQliksenseStatementsMissingFromOutgoing(CapturedOutput output) throws Exception {
        writeOutgoingColumns();
        clickhouse("TRUNCATE TABLE sqlflow.qliksense");
        clickhouse("TRUNCATE TABLE sqlflow.outgoing");
        // The second statement has a double space, so matching it against outgoing has to go by
        // canonical form.
        clickhouse("INSERT INTO sqlflow.qliksense VALUES (?, ?, ?), (?, ?, ?)",
                "a.qvf", "20221103T100000", "select a from mio.t", "a.qvf", "20221104T100000", "select b  from mio.u");
        // Only the first statement is already in outgoing, in canonical form.
        clickhouse("INSERT INTO sqlflow.outgoing VALUES (?)", "SELECT a FROM mio.t");

        JSONObject result = JSONObject.parseObject(http.getForObject("/refresh", String.class));
        // data is expected to hold four entries, as many as writeOutgoingColumns inserts.
        assertThat(JSON.parseArray(result.getString("data"))).hasSize(4);
        // The missing statement is printed as its canonical form, exampleuser and the raw
        // statement run together; the one already in outgoing is not printed.
        assertThat(output.getOut()).contains("SELECT b FROM mio.uexampleuserselect b  from mio.u")
                .doesNotContain("SELECT a FROM mio.texampleuser");
    }

    @Test
    void testAnswersOkk() {
        // Shows how RestResult serializes: all three fields, with the null message included.
        assertThat(http.getForObject("/test?n=1", String.class))
                .isEqualTo("{\"success\":true,\"data\":\"okk\",\"message\":null}");
    }

    @Test
    void t1PrintsNovemberMioStatementsMissingFromSyngentaOutgoing(CapturedOutput output) throws Exception {
        clickhouse("TRUNCATE TABLE sqlflow.qliksense");
        // The table name contains a hyphen, so ClickHouse needs it in backquotes.
        clickhouse("TRUNCATE TABLE sqlflow.`syngenta-outgoing`");
        clickhouse("INSERT INTO sqlflow.qliksense VALUES (?, ?, ?), (?, ?, ?)",
                "a.qvf", "20221103T100000.000", "select a from MIO.t", "a.qvf", "20221104T100000.000", "select b from mio.u");
        // Only the second statement is already in this table, in canonical form.
        clickhouse("INSERT INTO sqlflow.`syngenta-outgoing` VALUES (?)", "SELECT b FROM mio.u");

        assertThat(http.postForObject("/t1", null, String.class)).isEqualTo("ok");
        // The upper-case MIO schema is still picked up and printed in canonical form with its case
        // kept; the statement already present is not printed.
        assertThat(output.getOut()).contains("SELECT a FROM MIO.t\n").doesNotContain("SELECT b FROM mio.u\n");
    }

    @Test
    void getContentFromFileGivesTheTextOrFailsOnAnEmptyFile(@TempDir Path dir) throws Exception {
        // The temporary folder is the served one under the test properties, so the endpoint
        // accepts files created here.
        Path text = Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
        Path empty = Files.writeString(dir.resolve("empty.txt"), "");

        // The lines come back joined by CR LF, with the trailing newline dropped.
        assertThat(http.postForObject("/get_content_from_file?filePath={p}", null, String.class, text))
                .isEqualTo("{\"success\":true,\"data\":\"one\\r\\ntwo\",\"message\":null}");
        // An empty file is a failure with a message, not a success with empty data.
        assertThat(http.postForObject("/get_content_from_file?filePath={p}", null, String.class, empty))
                .isEqualTo("{\"success\":false,\"data\":null,\"message\":\"读取文件异常：文件数据为空\"}");
    }

    @Test
    void fileEndpointsRefuseAFileOutsideTheirFolder(@TempDir Path dir) {
        // Two levels up from the JUnit folder is outside the temporary folder, whatever its path,
        // and both endpoints answer with a server error.
        String outside = dir + "/../../etc/passwd";

        assertThat(http.postForEntity("/get_content_from_file?filePath={p}", null, String.class, outside)
                .getStatusCode().is5xxServerError()).isTrue();
        assertThat(http.postForEntity("/get_content_from_file2?filePath={p}", null, String.class, outside)
                .getStatusCode().is5xxServerError()).isTrue();
    }

    @Test
    void getContentFromFile2JoinsTheTexts(@TempDir Path dir) throws Exception {
        Path a = Files.writeString(dir.resolve("a.txt"), "one\ntwo");
        Path b = Files.writeString(dir.resolve("b.txt"), "three");

        // filePath takes several paths separated by commas; the texts are joined with "@#," and
        // each keeps its CR LF line joins.
        assertThat(http.postForObject("/get_content_from_file2?filePath={p}", null, String.class, a + "," + b))
                .contains("\"data\":\"one\\r\\ntwo@#,three\"");
    }

    @Test
    void uploadMetadataBySqlSavesTheUpload(@TempDir Path dir) throws Exception {
        // The test makes sure the fixed folder /wings exists before the endpoint saves into it.
        Files.createDirectories(Paths.get("/wings"));
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new FileSystemResource(Files.writeString(dir.resolve("columns.csv"), "schema,table,column\n")));

        assertThat(http.postForObject("/upload_metadata_by_sql", form, String.class)).contains("\"success\":true");
        assertThat(Files.readString(Paths.get("/wings/svv_external_columns.csv"), StandardCharsets.UTF_8))
                .isEqualTo("schema,table,column\n");

        // A non-empty directory at the target path cannot be replaced by the upload, so the second
        // upload must answer a failure.
        Path blocked = Paths.get("/wings/svv_external_columns.csv");
        Files.delete(blocked);
        // The child folder keeps the directory non-empty.
        Files.createDirectories(blocked.resolve("x"));
        try {
            assertThat(http.postForObject("/upload_metadata_by_sql", form, String.class)).contains("\"success\":false");
        } finally {
            // The child goes first, since Files.delete refuses a non-empty directory.
            Files.delete(blocked.resolve("x"));
            Files.delete(blocked);
        }
    }
}
