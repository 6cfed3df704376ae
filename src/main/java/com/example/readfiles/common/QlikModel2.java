/*
 * Holds a query record with QlikModel's five fields plus a fact_guid key, a query_fingerprint_id
 * and four mio_ fields, all Strings with plain getters and setters. fastjson writes keys in
 * ordinal order, fact_guid first at 0 and mio_updated_by last at 11, and with 4 absent the start
 * time follows the fingerprint id directly. It repeats QlikModel's fields by name rather than
 * extending it, so a field added to one class does not appear in the other.
 */
package com.example.readfiles.common;

import com.alibaba.fastjson.annotation.JSONField;

public class QlikModel2 {
    /**
     * At ordinal 0 this is the first JSON key; nothing here generates or checks its value.
     */
    @JSONField(ordinal=0)
    private String fact_guid;
  @JSONField(ordinal=1)
  private String qliksense_environment;
  @JSONField(ordinal=2)
  private String qliksense_app_id;
  @JSONField(ordinal=3)
  private String query_fingerprint_id;
  /**
   * The date-time fields hold text as given, with no parsing.
   */
  @JSONField(ordinal=5)
  private String query_start_datetime;
  @JSONField(ordinal=6)
  private String query_end_datetime;
  @JSONField(ordinal=7)
  private String query_stmt;
  /**
   * The four mio_ fields are only set through their setters; nothing here fills them
   * automatically.
   */
  @JSONField(ordinal=8)
  private String mio_create_date_time;
  @JSONField(ordinal=9)
  private String mio_created_by;
  @JSONField(ordinal=10)
  private String mio_update_date_time;
  @JSONField(ordinal=11)
  private String mio_updated_by;

    public String getFact_guid() {
        return fact_guid;
    }

    public void setFact_guid(String fact_guid) {
        this.fact_guid = fact_guid;
    }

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

  public String getQuery_fingerprint_id() {
    return query_fingerprint_id;
  }

  public void setQuery_fingerprint_id(String query_fingerprint_id) {
    this.query_fingerprint_id = query_fingerprint_id;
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

  public String getMio_create_date_time() {
    return mio_create_date_time;
  }

  public void setMio_create_date_time(String mio_create_date_time) {
    this.mio_create_date_time = mio_create_date_time;
  }

  public String getMio_created_by() {
    return mio_created_by;
  }

  public void setMio_created_by(String mio_created_by) {
    this.mio_created_by = mio_created_by;
  }

  public String getMio_update_date_time() {
    return mio_update_date_time;
  }

  public void setMio_update_date_time(String mio_update_date_time) {
    this.mio_update_date_time = mio_update_date_time;
  }

  public String getMio_updated_by() {
    return mio_updated_by;
  }

  public void setMio_updated_by(String mio_updated_by) {
    this.mio_updated_by = mio_updated_by;
  }
}
