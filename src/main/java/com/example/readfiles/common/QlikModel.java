/*
 * Carries one parsed query from a CSV row: readCSV in QliksenseController fills every field, and
 * getInfo serializes the list with fastjson, whose ordinals order the keys as environment, app id,
 * start time, end time, statement.
 */
package com.example.readfiles.common;

import com.alibaba.fastjson.annotation.JSONField;

public class QlikModel {
  @JSONField(ordinal=0)
  private String qliksense_environment;
  @JSONField(ordinal=1)
  private String qliksense_app_id;
  /**
   * Start and end times are copied verbatim from the CSV cells, without parsing.
   */
  @JSONField(ordinal=2)
  private String query_start_datetime;
  @JSONField(ordinal=3)
  private String query_end_datetime;
  /**
   * Ordinal 4 is unused; only relative order matters, so query_stmt is still written last.
   */
  @JSONField(ordinal=5)
  private String query_stmt;

  public String getQliksense_environment() {
    return qliksense_environment;
  }

  public void setQliksense_environment(String qliksense_environment) {
    this.qliksense_environment = qliksense_environment;
  }

  public String getQliksense_app_id() {
    return qliksense_app_id;
  }

  public void setQliksense_app_id(String qliksense_app_id) {
    this.qliksense_app_id = qliksense_app_id;
  }

  public String getQuery_start_datetime() {
    return query_start_datetime;
  }

  public void setQuery_start_datetime(String query_start_datetime) {
    this.query_start_datetime = query_start_datetime;
  }

  public String getQuery_end_datetime() {
    return query_end_datetime;
  }

  public void setQuery_end_datetime(String query_end_datetime) {
    this.query_end_datetime = query_end_datetime;
  }

  public String getQuery_stmt() {
    return query_stmt;
  }

  public void setQuery_stmt(String query_stmt) {
    this.query_stmt = query_stmt;
  }




}
