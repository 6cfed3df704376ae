/*
 * Holds one row of table and column usage data as plain String fields plus an execution count,
 * read and written only through getters and setters. The fastjson @JSONField ordinals fix the JSON
 * key order apart from declaration order: source_table, column, the consumed table and column,
 * user_name, stmt_consumed, db_instance, first and last execution, the count, batch_id, then
 * job_id. No method checks or converts a value.
 */
package com.example.readfiles.common;

import com.alibaba.fastjson.annotation.JSONField;

public class Model {
   /**
    * Ordinal 11 is the highest, so job_id is serialized last even though it is declared first.
    */
   @JSONField(ordinal=11)
   private String job_id;
  @JSONField(ordinal=10)
  private String batch_id;
  @JSONField(ordinal=6)
  private String db_instance;
  @JSONField(ordinal=0)
  private String source_table;
  @JSONField(ordinal=1)
  private String column;
  @JSONField(ordinal=2)
  private String table_name_consumed;
  @JSONField(ordinal=3)
  private String column_consumed;
  @JSONField(ordinal=4)
  private String user_name;
  @JSONField(ordinal=5)
  private String stmt_consumed;
  /**
   * Execution times are kept as raw strings, so neither their format nor whether first_execution
   * precedes last_execution is checked.
   */
  @JSONField(ordinal=7)
  private String first_execution;
  @JSONField(ordinal=8)
  private String last_execution;
  /**
   * As a primitive this count defaults to 0 and always has a value to write, while unset String
   * fields stay null.
   */
  @JSONField(ordinal = 9)
  private int number_of_executions;

  public String getJob_id() {
    return job_id;
  }

  public void setJob_id(String job_id) {
    this.job_id = job_id;
  }

  public String getBatch_id() {
    return batch_id;
  }

  public void setBatch_id(String batch_id) {
    this.batch_id = batch_id;
  }

  public String getDb_instance() {
    return db_instance;
  }

  public void setDb_instance(String db_instance) {
    this.db_instance = db_instance;
  }

  public String getSource_table() {
    return source_table;
  }

  public void setSource_table(String source_table) {
    this.source_table = source_table;
  }

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column = column;
  }

  public String getTable_name_consumed() {
    return table_name_consumed;
  }

  public void setTable_name_consumed(String table_name_consumed) {
    this.table_name_consumed = table_name_consumed;
  }

  public String getColumn_consumed() {
    return column_consumed;
  }

  public void setColumn_consumed(String column_consumed) {
    this.column_consumed = column_consumed;
  }

  public String getUser_name() {
    return user_name;
  }

  public void setUser_name(String user_name) {
    this.user_name = user_name;
  }

  public String getStmt_consumed() {
    return stmt_consumed;
  }

  public void setStmt_consumed(String stmt_consumed) {
    this.stmt_consumed = stmt_consumed;
  }

  public String getFirst_execution() {
    return first_execution;
  }

  public void setFirst_execution(String first_execution) {
    this.first_execution = first_execution;
  }

  public String getLast_execution() {
    return last_execution;
  }

  public void setLast_execution(String last_execution) {
    this.last_execution = last_execution;
  }

  public int getNumber_of_executions() {
    return number_of_executions;
  }

  public void setNumber_of_executions(int number_of_executions) {
    this.number_of_executions = number_of_executions;
  }
}
