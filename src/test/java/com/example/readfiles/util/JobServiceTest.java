/*
 * Tests the statistics report of mio099_lineage_fact. writeFacts sets up three lineage facts and
 * one qliksense fact before each test. jobMailsTheReport checks the mail that /job sends through
 * the test SMTP server. The last test checks the second host's report from getInfo2 and that its
 * connections are closed.
 */
package com.example.readfiles.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.example.readfiles.JobTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class JobServiceTest extends JobTest {
    /** Where stubs/servers.sh has the SMTP server print what it receives. */
    private static final Path MAIL_LOG = Paths.get("/tmp/read-files/smtp.log");

    @Autowired
    private JobService jobService;

    @BeforeEach
    void writeFacts() throws Exception {
        // Truncating first makes every count in the report exact.
        redshift("TRUNCATE mio099_lineage_fact, mio099_t_lineage_qliksense_fact");
        // g1 is incoming with an upper-case source name, created and updated today. g2 is
        // outgoing, created three days back but updated today, with an unmasked f_decrypt password
        // and no execution count. g3 is outgoing with no statement and no change today.
        redshift("INSERT INTO mio099_lineage_fact (fact_guid, record_type, tech_source_object_name, query_stmt, "
                + "query_executions, last_execution_datetime, mio_create_date_time, mio_update_date_time) VALUES "
                + "(?, 'smartmart-in', 'Sales', null, 1, '2022-05-01 10:00:00', now(), now()), "
                + "(?, 'smartmart-out', 'sales', ?, null, '2022-05-02 11:00:00', now() - interval '3 days', now()), "
                + "(?, 'smartmart-out', 'sales', null, 2, null, now() - interval '3 days', now() - interval '3 days')",
                "g1", "g2", "select f_decrypt(a, 'pw') from t", "g3");
        redshift("INSERT INTO mio099_t_lineage_qliksense_fact (query_start_datetime) VALUES ('2022-11-04 10:00:00')");
    }

    @Test
    void jobMailsTheReport() throws Exception {
        // The log keeps every mail received, so only the bytes appended after this size belong to
        // this test.
        long before = Files.size(MAIL_LOG);

        assertThat(http.getForObject("/job", String.class)).isEqualTo("ok");
        byte[] log = Files.readAllBytes(MAIL_LOG);
        String mail = new String(log, (int) before, log.length - (int) before, StandardCharsets.UTF_8);
        // From the facts: 3 in total, 1 incoming (g1, inserted today) and 2 outgoing, with one
        // outgoing update today (g2). The empty SQL is g3's, the empty execution count g2's, the
        // upper-case source g1's and the unmasked decrypt g2's. The latest execution times come
        // from g1 and g2, since g3 has none.
        assertThat(mail).contains("Subject: mio099_lineage_fact statistics",
                "Total：3\nincoming：1\noutgoing：2\n"
                        + "Incoming total number of inserts today：1\nTotal number of incoming updates today：0\n"
                        + "Outgoing total number of inserts today：0\nTotal number of outgoing updates today：1\n",
                "The total number of empty SQL statements for outgoing：1\n",
                "The total number of empty SQL execution times for outgoing：1\n",
                "The total number of source tables in uppercase for incoming：1\n",
                "The total number of unencrypted decrypts for outgoing：1\n",
                "The latest execution date time of the incoming last execution：2022-05-01 10:00:00\n",
                "The last execution date of outgoing is the most recent time：2022-05-02 11:00:00\n",
                "Total number of Qliksense in prod environment：1\n",
                "Prod Environment Qliksense Last Day Time：2022-11-04 10:00:00\n");
    }

    @Test
    void getInfo2BuildsTheReportOfTheSecondHostAndClosesItsConnections() throws Exception {
        // The same facts, counted with Chinese labels for the prod-copy host.
        assertThat(jobService.getInfo2()).startsWith("prod-copy环境mio099_lineage_fact表的统计情况如下：\n\n总数：3\n")
                .contains("outgoing今日update总数：1\n", "outgoing的last_execution_datetime最近的时间：2022-05-02 11:00:00\n");
        // No session of the report's database user may remain open after getInfo2 returns.
        try (Connection connection = redshiftConnection();
             ResultSet rs = connection.createStatement().executeQuery(
                     "SELECT count(1) FROM pg_stat_activity WHERE usename = '<db_user>'")) {
            rs.next();
            assertThat(rs.getInt(1)).isZero();
        }
    }
}
