-- Redshift database mio: the tables that the jobs read.
CREATE TABLE IF NOT EXISTS mio099_lineage_fact (
    fact_guid               varchar(64),
    record_type             varchar(32),
    database_instance       varchar(128),
    tech_source_object_name varchar(512),
    query_stmt              varchar(65535),
    query_executions        integer,
    last_execution_datetime timestamp,
    mio_create_date_time    timestamp,
    mio_update_date_time    timestamp
);

CREATE TABLE IF NOT EXISTS mio099_t_lineage_fact (
    fact_guid            varchar(64),
    query_stmt           varchar(65535),
    mio_update_date_time timestamp
);

CREATE TABLE IF NOT EXISTS mio099_t_lineage_Qliksense_fact (
    fact_guid             varchar(64),
    qliksense_environment varchar(32),
    qliksense_app_id      varchar(128),
    query_start_datetime  timestamp,
    query_end_datetime    timestamp,
    query_stmt            varchar(65535)
);
