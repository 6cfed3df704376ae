-- ClickHouse database sqlflow: the tables that the jobs read and write, with their columns in the order
-- that the code reads by position. Log tables keep the order in which rows were written.
CREATE DATABASE IF NOT EXISTS sqlflow;

CREATE TABLE IF NOT EXISTS sqlflow.NewTable_2 (filename String, rawsql String) ENGINE = Log;
CREATE TABLE IF NOT EXISTS sqlflow.NewTable_1 (filename String, md5 String, sql String) ENGINE = Log;
CREATE TABLE IF NOT EXISTS sqlflow.NewTable (fact_guid String, md5 String, sql String) ENGINE = Log;

CREATE TABLE IF NOT EXISTS sqlflow.alation (SOURCE String, SOURCE_TABLE String, SPECTRUM_COLUMN String,
    SPECTRUM_TABLE String, Predicates String) ENGINE = Log;
CREATE TABLE IF NOT EXISTS sqlflow.alation_new (SOURCE String, SOURCE_TABLE String, SPECTRUM_COLUMN String,
    SPECTRUM_TABLE String, Predicates String, md5 String) ENGINE = Log;

-- timestamp as Qlik Sense logs write it: 20221101T000000.000
CREATE TABLE IF NOT EXISTS sqlflow.qliksense (filename String, `timestamp` String, rawsql String) ENGINE = Log;
CREATE TABLE IF NOT EXISTS sqlflow.outgoing (stmt_consumed String) ENGINE = Log;
CREATE TABLE IF NOT EXISTS sqlflow.`syngenta-outgoing` (stmt_consumed String) ENGINE = Log;

CREATE TABLE IF NOT EXISTS sqlflow.column_level_out_going (job_id String, batch_id String, db_instance String,
    source_table String, `column` String, table_name_consumed String, column_consumed String, user_name String,
    stmt_consumed String, first_execution DateTime, last_execution DateTime, number_of_executions String)
    ENGINE = Log;
CREATE TABLE IF NOT EXISTS sqlflow.column_level_out_going_user (job_id String, batch_id String,
    db_instance String, user_name String, stmt_consumed String, create_time DateTime) ENGINE = Log;

CREATE TABLE IF NOT EXISTS sqlflow.sql_table (job_id String, sql_id String, sql_text String) ENGINE = Log;
